/*
 * Hosts a WebView that loads a hybrid page chosen by a comma-separated command in the "url" extra,
 * and links that page to native screens. onCreate sets the header texts and loads a page for each
 * known command. Any other string is loaded as a plain URL, and the "App" JavaScript interface and
 * file-URL access are removed unless the URL lies under HOST. The activity itself is handed to
 * JsApi, and its public methods show the star and share buttons, route jump commands, and call
 * page functions back through javascript: URLs. The fields company, user and dialog are shared
 * across these methods, and setZDF depends on company having been set by the "COM" command.
 */
package cn.lanvavik.app.ui.data.web

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View

import cn.nekocode.kotgo.component.rx.bindLifecycle
import cn.nekocode.kotgo.component.rx.onUI
import cn.nekocode.kotgo.component.rx.RxBus
import cn.lanvavik.app.AppConfig
import cn.lanvavik.app.R
import cn.lanvavik.app.common.LiveneeqActivity
import cn.lanvavik.app.data.DataLayer
import cn.lanvavik.app.data.dto.Category
import cn.lanvavik.app.data.dto.Company
import cn.lanvavik.app.data.dto.User
import cn.lanvavik.app.data.dto.search.SearchResultType
import cn.lanvavik.app.data.dto.video.VideoType
import cn.lanvavik.app.data.model.OptionalStockModel
import cn.lanvavik.app.data.model.UserModel
import cn.lanvavik.app.event.StarStockEvent
import cn.lanvavik.app.ui.gotoAuthCompany
import cn.lanvavik.app.ui.gotoCompanyWebViewer
import cn.lanvavik.app.ui.gotoHomepage
import cn.lanvavik.app.ui.gotoNewsWebViewer
import cn.lanvavik.app.ui.gotoVideo
import cn.lanvavik.app.ui.gotoWebViewer
import cn.lanvavik.app.ui.mine.auth.company.add.AuthCompanyActivity
import cn.lanvavik.app.ui.search.SearchActivity
import cn.lanvavik.app.ui.share.ShareDialog
import cn.lanvavik.app.ui.share.ShareUtil
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_data_webviewer.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.onUiThread
import org.jetbrains.anko.toast

class WebViewerActivity : LiveneeqActivity() {

    companion object {
        /**
         * Codes that tell the two results handled in onActivityResult apart.
         */
        const val REQUEST_SEARCH_COMPANY = 105
        const val REQUEST_SHARE = 107
    }

    /**
     * Set only by the "COM" command. The star button reads it and returns early when it is null,
     * while setZDF asserts it is non-null.
     */
    var company: Company? = null
    /**
     * Built in setZDF, then used by the share button and by onActivityResult for REQUEST_SHARE
     * results.
     */
    var dialog: ShareDialog? = null
    /**
     * Filled asynchronously from UserModel.myProfile at the end of onCreate; until then
     * getUserInfo returns all-null fields.
     */
    var user: User? = null

    /**
     * Base of every page URL built here, and the prefix isHybridUrl checks against.
     */
    var HOST: String = AppConfig.HYBRID_HOST

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_data_webviewer)

        // Labels the back button and, for NEWS, forms part of the subtitle.
        val from = intent.getStringExtra("from")
        returnButton.text = from
        returnButton.onClick {
            finish()
        }

        // Kept hidden until setIsStarred and setZDF make them visible.
        starBtn.visibility = View.INVISIBLE
        shareBtn.visibility = View.INVISIBLE

        sendBtn.visibility = View.INVISIBLE
        sendBtn.onClick {
            // The tag is set to false for vcfanAdd and true for vcfanForward; if no tag is set, it
            // defaults to false.
            send(sendBtn.tag as Boolean? ?: false)

        }
        val ws = wv.settings
        ws.javaScriptEnabled = true
        ws.allowFileAccessFromFileURLs = true
        ws.allowUniversalAccessFromFileURLs = true

        wv.addJavascriptInterface(JsApi(this), "App");

        val url = intent.getStringExtra("url")
        // For example, "vcfanText,42" gives cmd "vcfanText" and args[1] "42"; the forward and text
        // commands need this second element.
        val args = url.split(",")
        val cmd = args[0].trim()
        when(cmd) {
            "CZ" -> {
                titleText.text = "三板成指"
                subTitleText.text = "899001"
                // In dev mode, isDev=true is appended with "?" when the page has no query, and
                // with "&" after an existing query.
                wv.loadUrl(HOST + "/neeq_component.html${if (DataLayer.isDev()) "?isDev=true" else ""}")
            }
            "ZS" -> {
                titleText.text = "三板做市"
                subTitleText.text = "899002"
                wv.loadUrl(HOST + "/neeq_market_making.html${if (DataLayer.isDev()) "?isDev=true" else ""}")
            }
            "COM" -> {
                company = intent.getParcelableExtra("company")
                // Needs a "company" extra. An empty code selects the unlisted page; otherwise the
                // listed page is loaded with the code. The name is URI-encoded so it stays one
                // query value.
                company!!.apply {

                    if (name == "") {
                        titleText.text = "-"
                    } else {
                        titleText.text = name
                    }
                    if (code == "") {
                        subTitleText.text = "未挂牌"
                        wv.loadUrl(HOST + "/unlisted.html?id=$id&name=${Uri.encode(name)}"
                                + (if (DataLayer.isDev()) "&isDev=true" else ""))
                    } else {
                        subTitleText.text = code
                        wv.loadUrl(HOST + "/listed.html?id=$id&code=$code&name=${Uri.encode(name)}"
                                + (if (DataLayer.isDev()) "&isDev=true" else ""))
                    }


                }
            }
            "vcfanAdd" -> {
                titleText.text = "发动态"
                subTitleText.text = "添加新的智投圈动态"
                wv.loadUrl(HOST + "/vcfan_add.html${if (DataLayer.isDev()) "?isDev=true" else ""}")

                sendBtn.visibility = View.VISIBLE
                sendBtn.tag = false
                sendBtn.text = "发送"

            }
            "vcfanForward" -> {
                titleText.text = "转发动态"
                subTitleText.text = "转发智投圈动态"
                wv.loadUrl(HOST + "/vcfan_forward.html?id=${args[1]}${if (DataLayer.isDev()) "&isDev=true" else ""}")

                sendBtn.visibility = View.VISIBLE
                sendBtn.tag = true
                sendBtn.text = "转发"
            }
            "vcfanText" -> {
                titleText.text = "正文"
                subTitleText.text = "智投圈动态详情"
                wv.loadUrl(HOST + "/vcfan_text.html?id=${args[1]}${if (DataLayer.isDev()) "&isDev=true" else ""}")
            }
            "NEWS" -> {
                val newsId = intent.getStringExtra("id")
                titleText.text = "新闻"
                subTitleText.text = "${from}相关新闻"
                wv.loadUrl(HOST + "/news.html?id=$newsId${if (DataLayer.isDev()) "&isDev=true" else ""}")
            }
            else -> {
                titleText.text = "浏览器模式"
                subTitleText.text = "Explorer Model"
                // A page outside HOST loses the "App" bridge and file-URL access, while a hybrid
                // URL keeps both.
                if (!isHybridUrl(url)) {
                    wv.removeJavascriptInterface("App")
                    ws.allowFileAccessFromFileURLs = false
                    ws.allowUniversalAccessFromFileURLs = false
                }
                // For example, in dev mode "page?b=1" becomes "page?b=1&isDev=true" and "page"
                // becomes "page?isDev=true".
                wv.loadUrl(url + "${if (DataLayer.isDev()) (if (url.contains("?")) "&" else "?") + "isDev=true" else ""}")
            }
        }

        UserModel.myProfile.onUI {
            user = it
        }
    }

    private fun isHybridUrl(url: String): Boolean {
        // Trailing slashes are trimmed and exactly one slash is added, so with HOST "h" or "h/"
        // the URL must start with "h/", and a longer host such as "hx/" does not match.
        return url.startsWith(HOST.trimEnd('/') + "/")
    }

    /**
     * Copies the cached profile into a fresh UserInfo; every field is null while user is still
     * unset.
     */
    fun getUserInfo() : JsApi.UserInfo {
        return JsApi.UserInfo().apply {
            id = user?.id
            token = user?.token
            name = user?.nickname
            realname = user?.realname
            avatarUrl = user?.avatar
            position = user?.position
            companyName = user?.companyName
            userFrom = user?.userFrom
        }
    }

    fun setIsStarred(isStarred: Boolean) {
        starBtn.visibility = View.VISIBLE
        starBtn.isSelected = isStarred
        // Each call replaces the listener. A click removes the stock when the button is selected
        // and adds it otherwise. The selection flips only on success, after a StarStockEvent is
        // sent over RxBus.
        starBtn.onClick {
            val c = company ?: return@onClick
            if(starBtn.isSelected) {
                OptionalStockModel.remove(c.id)
                        .bindLifecycle(this@WebViewerActivity)
                        .onUI()
                        .subscribe({
                            RxBus.send(StarStockEvent())
                            starBtn.isSelected = false
                            toast("已取消关注")

                        }, {
                            // On failure, the button state is left unchanged and only a toast is
                            // shown.
                            runOnUiThread {
                                toast("取消关注失败")
                            }
                        })

            } else {
                OptionalStockModel.add(arrayOf(c.id))
                        .bindLifecycle(this@WebViewerActivity)
                        .onUI()
                        .subscribe({
                            RxBus.send(StarStockEvent())
                            starBtn.isSelected = true
                            toast("添加到自选股成功")

                        }, {
                            runOnUiThread {
                                toast("添加到自选股失败")
                            }
                        })
            }

        }
    }

    fun setZDF(gj: String, zde: String, zdf: String) {
        // Runs on the UI thread, so it works from any calling thread. Each call rebuilds the
        // dialog with the latest price, change and percent triple.
        onUiThread {
            shareBtn.visibility = View.VISIBLE
            shareBtn.onClick {
                ShareUtil.showDialog(this@WebViewerActivity,
                        dialog, headerView)
            }

            dialog = ShareDialog(this@WebViewerActivity, company!!, Triple(gj, zde, zdf))
            dialog?.requestCode = REQUEST_SHARE
        }

    }

    fun log(msg: String) {
        Log.e("WebView", msg)
    }

    fun jump(str: String) {
        // The first element is the command. For example, "company,7,Acme,430001" builds a Company
        // from args[1], args[2] and args[3], with an empty string and an empty Category filling
        // the other slots.
        val args = str.split(",")
        val cmd = args[0].trim()
        if(cmd == "roadshow") {
            gotoVideo(this, args[1].trim(), VideoType.COMPANY)

        } else if(cmd == "news") {
            gotoNewsWebViewer(this, titleText.text.toString(), args[1].trim())

        } else if(cmd == "applyManager") {
            val id = args[1].trim()
            val name = args[2].trim()
            gotoAuthCompany(this, AuthCompanyActivity.FROM_DATA_ADD, id, name)

        } else if(cmd == "search") {
            SearchActivity.start(this, SearchResultType.TYPE_ONLY_COMPANY, false, requestCode = REQUEST_SEARCH_COMPANY)

        } else if(cmd == "user") {
            // The "广场" label and args[1] and args[2] are passed straight to gotoHomepage.
            gotoHomepage(this, "广场", args[1], args[2])

        } else if(cmd == "company") {
            gotoCompanyWebViewer(this, "广场", Company(args[1], args[2], "", args[3], Category("", "")))

        } else {
            // An unknown command passes the whole string on as a URL, with the current title as
            // the "from" label.
            gotoWebViewer(this, titleText.text.toString(), str)
        }
    }

    fun getJsonStr() : String? {
        // Returns null when the extra is absent.
        return intent.getStringExtra("jsonStr")
    }

    fun send(forward: Boolean = false) {
        // Calls the page's addTwitterByAjax with the argument "forward" or an empty string.
        wv.loadUrl("javascript:window.addTwitterByAjax(" +
                "\"${if (forward)"forward" else ""}\")")
    }

    fun addCompanyTopic(com: Company, pinyin: String) {
        // The topic is JSON text passed as a script string, both escaped by Gson; "%" is written as \u0025 so that
        // a decoding of the javascript: URL leaves the script as it is.
        val jsonStr = Gson().toJson(mapOf("id" to com.id, "name" to com.name, "pinyin" to pinyin, "code" to com.code))
        Log.e("Json", jsonStr)
        wv.loadUrl("javascript:window.getCompanyTopic(${Gson().toJson(jsonStr).replace("%", "\\u0025")})")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The search screen signals success with the custom code 100, not RESULT_OK. Its result
        // supplies the company and pinyin for addCompanyTopic.
        if(resultCode == 100 && requestCode == REQUEST_SEARCH_COMPANY && data != null) {
            val com: Company  = data.getParcelableExtra("com")
            val pinyin = data.getStringExtra("pinyin")
            addCompanyTopic(com, pinyin)
        }
        if(resultCode == Activity.RESULT_OK && requestCode == REQUEST_SHARE && data != null) {
            // Does nothing if setZDF never created the dialog.
            dialog?.shareToTalk(data)
        }
    }

    /**
     * Lets the page recolour the native header so it matches the page.
     */
    fun setHeaderBg(color: Int) {
        headerView.setBackgroundColor(color)
    }

    fun setHeaderTitle(text: String) {
        titleText.text = text
    }

    fun setHeaderSubTitle(text: String) {
        subTitleText.text = text
    }
}
