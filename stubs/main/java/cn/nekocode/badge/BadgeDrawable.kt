// Stand-in for the badge library's BadgeDrawable (not served): a rounded badge with one text,
// built the way PostActivity builds it. Only the one-text badge exists, so type(...) is accepted
// and changes nothing.
package cn.nekocode.badge

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan

class BadgeDrawable private constructor(private val text: String, textSize: Int,
                                        private val textColor: Int, private val badgeColor: Int) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.textSize = textSize.toFloat() }
    private val padding = textSize / 4f

    class Builder {
        private var text1 = ""
        private var textSize = 24
        private var textColor = Color.WHITE
        private var badgeColor = Color.RED

        fun type(type: Int) = this
        fun text1(text: String) = apply { text1 = text }
        fun textSize(size: Int) = apply { textSize = size }
        fun textColor(color: Int) = apply { textColor = color }
        fun badgeColor(color: Int) = apply { badgeColor = color }
        fun build() = BadgeDrawable(text1, textSize, textColor, badgeColor)
    }

    override fun getIntrinsicWidth() = (paint.measureText(text) + 2 * padding).toInt()

    override fun getIntrinsicHeight() = (paint.fontMetrics.run { descent - ascent } + padding).toInt()

    override fun draw(canvas: Canvas) {
        val r = RectF(bounds)
        paint.color = badgeColor
        canvas.drawRoundRect(r, r.height() / 2, r.height() / 2, paint)
        paint.color = textColor
        canvas.drawText(text, r.left + padding, r.centerY() - (paint.descent() + paint.ascent()) / 2, paint)
    }

    override fun setAlpha(alpha: Int) { paint.alpha = alpha }

    override fun setColorFilter(colorFilter: ColorFilter?) { paint.colorFilter = colorFilter }

    override fun getOpacity() = PixelFormat.TRANSLUCENT

    /** A one-character " " string showing this badge (sized to its text). */
    fun toSpannable(): SpannableString {
        setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        return SpannableString(" ").apply { setSpan(ImageSpan(this@BadgeDrawable), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) }
    }
}
