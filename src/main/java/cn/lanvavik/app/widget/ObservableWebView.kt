package cn.lanvavik.app.widget

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * A WebView that reports its scroll position changes to a callback.
 */
class ObservableWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {
    interface OnScrollChangedCallback {
        fun onScroll(x: Int, y: Int, oldX: Int, oldY: Int)
    }

    private var callback: OnScrollChangedCallback? = null

    fun setOnScrollChangedCallback(cb: OnScrollChangedCallback) {
        callback = cb
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        callback?.onScroll(l, t, oldl, oldt)
    }
}
