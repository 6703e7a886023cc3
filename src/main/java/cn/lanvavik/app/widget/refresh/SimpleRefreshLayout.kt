/*
 * Builds a centred TextView header with vertical padding and installs it as the PtrFrameLayout
 * header. It then registers a UI handler that rewrites the header text as the refresh state
 * changes. On reset and prepare the handler restores the pull prompt, and when refreshing begins
 * it shows the refreshing text. While the user pulls, it shows the pull or the release prompt
 * depending on how far the header has moved.
 */
package cn.lanvavik.app.widget.refresh

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrUIHandler
import `in`.srain.cube.views.ptr.indicator.PtrIndicator

/**
 * Pull-to-refresh around one child (the list), with a text header that follows the pull.
 */
class SimpleRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : PtrFrameLayout(context, attrs) {
    init {
        val header = TextView(context).apply {
            gravity = Gravity.CENTER
            // 16 dp converted to pixels, so at density 2.0 the padding is 32 px above and below.
            val pad = (16 * resources.displayMetrics.density).toInt()
            setPadding(0, pad, 0, pad)
            text = "下拉刷新"
        }
        setHeaderView(header)
        addPtrUIHandler(object : PtrUIHandler {
            override fun onUIReset(frame: PtrFrameLayout) { header.text = "下拉刷新" }

            override fun onUIRefreshPrepare(frame: PtrFrameLayout) { header.text = "下拉刷新" }

            override fun onUIRefreshBegin(frame: PtrFrameLayout) { header.text = "正在刷新" }

            override fun onUIRefreshComplete(frame: PtrFrameLayout) {}

            override fun onUIPositionChange(frame: PtrFrameLayout, isUnderTouch: Boolean, status: Byte, indicator: PtrIndicator) {
                // This applies only while preparing, so position changes after refreshing begins
                // leave the refreshing text in place.
                if (status == PTR_STATUS_PREPARE)
                    header.text = if (indicator.currentPosY < indicator.offsetToRefresh) "下拉刷新" else "释放刷新"
            }
        })
    }
}
