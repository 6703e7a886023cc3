package cn.lanvavik.app.widget.textview

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.TextView

/**
 * The praise count, with the praise state shown as its left drawable.
 */
class PraiseTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    fun setCompoundDrawableLeft(d: Drawable) {
        val c = compoundDrawables
        setCompoundDrawablesWithIntrinsicBounds(d, c[1], c[2], c[3])
    }
}
