/*
 * Draws the normal TextView content, then a rounded 1px outline around the view in the current
 * text colour, so the border follows colour-state changes.
 */
package cn.lanvavik.app.widget.textview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.TextView

/**
 * A tag: text inside a 1px rounded border drawn in the text colour.
 */
class BoundTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    private val border = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 1f }
    private val rect = RectF()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        border.color = currentTextColor
        // Adding the scroll keeps the box on the visible bounds. The 0.5 inset keeps the 1px
        // stroke inside the view instead of half clipped.
        rect.set(scrollX + 0.5f, scrollY + 0.5f, scrollX + width - 0.5f, scrollY + height - 0.5f)
        val r = 2 * resources.displayMetrics.density
        canvas.drawRoundRect(rect, r, r, border)
    }
}
