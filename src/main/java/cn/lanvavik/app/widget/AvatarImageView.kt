package cn.lanvavik.app.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.ImageView

/**
 * An avatar that shows a small orange dot at its bottom-right corner for an authenticated user.
 */
class AvatarImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {
    private var auth = false
    private val badge = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0xFF, 0x8A, 0x00) }

    fun setIsAuth(isAuth: Boolean) {
        auth = isAuth
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (auth) {
            val r = minOf(width, height) / 8f
            canvas.drawCircle(width - r, height - r, r, badge)
        }
    }
}
