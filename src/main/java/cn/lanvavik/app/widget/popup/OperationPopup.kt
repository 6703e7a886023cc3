package cn.lanvavik.app.widget.popup

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import cn.lanvavik.app.widget.OnItemClickListener

/**
 * A list of operations at the bottom of the window, followed by 取消. Tapping a row closes the
 * popup and passes its index to the listener; 取消 comes after the items (index items.size).
 */
class OperationPopup(private val activity: Activity) : PopupWindow(LinearLayout(activity), MATCH_PARENT, WRAP_CONTENT, true) {
    private val list = contentView as LinearLayout
    private var listener: OnItemClickListener? = null

    init {
        list.orientation = LinearLayout.VERTICAL
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
    }

    fun setItems(vararg items: String): OperationPopup {
        list.removeAllViews()
        val pad = (14 * activity.resources.displayMetrics.density).toInt()
        (items.toList() + "取消").forEachIndexed { i, item ->
            list.addView(TextView(activity).apply {
                text = item
                textSize = 16f
                setTextColor(if (i == items.size) Color.GRAY else Color.BLACK)
                gravity = Gravity.CENTER
                setPadding(0, pad, 0, pad)
                setOnClickListener {
                    listener?.onItemClick(i)
                    dismiss()
                }
            }, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        }
        return this
    }

    fun setOnItemClickListener(l: OnItemClickListener): OperationPopup {
        listener = l
        return this
    }

    fun show(anchor: View) = showAtLocation(anchor, Gravity.BOTTOM, 0, 0)
}
