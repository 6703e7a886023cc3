package cn.lanvavik.app.ui.data.web

import android.app.Activity
import android.webkit.JavascriptInterface
import cn.lanvavik.app.data.service.NetworkService
import cn.lanvavik.app.ui.finance.detail.NewsDetailActivity

/**
 * The bridge the hybrid pages call as "App". Calls that change the screen run on the UI thread;
 * the rest answer at once.
 */
class JsApi(private val activity: Activity) {
    private val web get() = activity as? WebViewerActivity

    class UserInfo {
        var id: String? = null
        var token: String? = null
        var name: String? = null
        var realname: String? = null
        var avatarUrl: String? = null
        var position: String? = null
        var companyName: String? = null
        var userFrom: String? = null
    }

    private fun onUi(f: WebViewerActivity.() -> Unit) {
        web?.let { w -> w.runOnUiThread { w.f() } }
    }

    /** The logged-in user as JSON, fields null when nobody is logged in. */
    @JavascriptInterface
    fun getUserInfo(): String = NetworkService.gson.toJson(web?.getUserInfo() ?: (activity as? NewsDetailActivity)?.getUserInfo())

    @JavascriptInterface
    fun getJsonStr(): String? = web?.getJsonStr()

    @JavascriptInterface
    fun log(msg: String) = onUi { log(msg) }

    @JavascriptInterface
    fun setIsStarred(isStarred: Boolean) = onUi { setIsStarred(isStarred) }

    @JavascriptInterface
    fun setZDF(gj: String, zde: String, zdf: String) = onUi { setZDF(gj, zde, zdf) }

    @JavascriptInterface
    fun jump(str: String) = onUi { jump(str) }

    @JavascriptInterface
    fun send(forward: Boolean) = onUi { send(forward) }

    @JavascriptInterface
    fun setHeaderBg(color: Int) = onUi { setHeaderBg(color) }

    @JavascriptInterface
    fun setHeaderTitle(text: String) = onUi { setHeaderTitle(text) }

    @JavascriptInterface
    fun setHeaderSubTitle(text: String) = onUi { setHeaderSubTitle(text) }
}
