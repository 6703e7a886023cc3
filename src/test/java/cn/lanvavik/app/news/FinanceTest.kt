/*
 * Covers the finance news tab, article detail with its author card, the author pages, and
 * WebViewerActivity with its JavaScript bridge. Activities are built from anko intentFor extras.
 * opened takes the next started activity and asserts its class, so each tap is checked by the
 * screen it launches. RecyclerView.row lays a list out on a 1920-pixel square so its rows exist,
 * and pageAt scrolls to a position to load the next page. Tests idle the main looper after bridge
 * calls before they read views.
 */
package cn.lanvavik.app.news

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.*
import cn.lanvavik.app.AppConfig.HYBRID_HOST
import cn.lanvavik.app.EndScreens
import cn.lanvavik.app.R
import cn.lanvavik.app.backend.Backend
import cn.lanvavik.app.backend.FinanceRoutes
import cn.lanvavik.app.backend.MessageRoutes
import cn.lanvavik.app.data.dto.*
import cn.lanvavik.app.event.*
import cn.lanvavik.app.loginAs
import cn.lanvavik.app.ui.data.web.JsApi
import cn.lanvavik.app.ui.data.web.WebViewerActivity
import cn.lanvavik.app.ui.finance.author.*
import cn.lanvavik.app.ui.finance.detail.*
import cn.lanvavik.app.ui.main.MainActivity
import cn.lanvavik.app.ui.main.finance.NewsListActivity
import cn.lanvavik.app.ui.mine.auth.company.add.AuthCompanyActivity
import cn.lanvavik.app.ui.mine.message.single.MessageSingleActivity
import cn.lanvavik.app.ui.square.homepage.HomepageActivity
import cn.lanvavik.app.ui.videoplay.VideoActivity
import cn.lanvavik.app.answerPermissions
import cn.lanvavik.app.waitFor
import cn.nekocode.kotgo.component.rx.RxBus
import com.google.gson.Gson
import com.google.gson.JsonParser
import org.jetbrains.anko.intentFor
import org.junit.Assert.*
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper.idleMainLooper
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast
import java.net.URLDecoder

@RunWith(RobolectricTestRunner::class)
class FinanceTest {
    @get:Rule val screens = EndScreens()
    @Before fun setUp() = Backend.reset()

    /**
     * Listed company used as the default subject of web pages. Its id and code show up in the
     * expected COM address and in the DELETE request.
     */
    private val hxkj = Company("101", "华信科技", "", "830001", Category("1", "信息技术"))

    /**
     * Each pair becomes a named intent extra through intentFor, and the activity is then built and
     * set up from that intent.
     */
    private inline fun <reified T : Activity> start(vararg p: Pair<String, Any?>) =
            Robolectric.buildActivity(T::class.java, getApplication().intentFor<T>(*p)).setup().get()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.v(id: Int) = findViewById<View>(id)
    private fun Activity.click(id: Int) = v(id).performClick()
    /**
     * Clicks a view, then asserts which activity class was started and returns its intent.
     */
    private fun Activity.tap(id: Int, cls: Class<*>) = click(id).let { opened(cls) }
    private fun Activity.opened(cls: Class<*>): Intent = shadowOf(this).nextStartedActivity.also { assertEquals(cls.name, it.component!!.className) }
    private fun Activity.web(id: Int) = shadowOf(findViewById<WebView>(id))
    /**
     * Calls onPageFinished directly, so code that runs once the page has loaded runs in the test.
     */
    private fun Activity.pageFinished() = (v(R.id.webView) as WebView).let { shadowOf(it).webViewClient.onPageFinished(it, null) }
    /**
     * Sharing asks for permissions first. After they are answered and the looper is idled, the
     * latest popup window is returned so it can be compared with the activity's dialog.
     */
    private fun Activity.shared() = click(R.id.shareBtn).let { answerPermissions(); idleMainLooper(); shadowOf(getApplication()).latestPopupWindow }
    private val Activity.rv get() = findViewById<RecyclerView>(R.id.rvDatas)

    private fun RecyclerView.row(i: Int): View {
        val spec = View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
        measure(spec, spec)
        layout(0, 0, 1920, 1920)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Laying out row i once it is scrolled into view makes the list load its next page. The helper
     * then waits for total and scrolls back, so later row calls find the top rows laid out.
     */
    private fun RecyclerView.pageAt(i: Int, total: Int) {
        scrollToPosition(i); row(i)
        waitFor { adapter!!.itemCount == total }
        scrollToPosition(0)
    }

    /**
     * Adds n articles with ids "90" up to "9" plus (n-1) and created_at counting down from
     * 1700000000. For n = 20 the ids run from 90 to 919, and each later one is a second older.
     */
    private fun addNews(n: Int, authId: String) = repeat(n) {
        FinanceRoutes.news += Backend.gson.toJsonTree(mapOf("id" to "9$it", "title" to "旧闻$it", "auth_id" to authId, "auth_name" to "",
                "category_id" to "15", "category_name" to "其他", "created_at" to 1700000000 - it, "type" to "article")).asJsonObject
    }

    @Test fun `the finance tab pages news, opens articles, videos and categories`() {
        addNews(20, "")
        val main = start<MainActivity>()
        val rv = main.rv
        // With 20 extra articles the first page holds 21 rows, and paging at position 20 brings
        // the total to 27.
        waitFor { rv.adapter!!.itemCount == 21 }
        val first = rv.row(0)
        assertEquals("新三板做市指数本周上涨", first.findViewById<TextView>(R.id.tvTitle).text)
        val category = first.findViewById<TextView>(R.id.tvCategory)
        // Category label text and color, checked as one pair against "市场" and the blue resource.
        assertEquals("市场" to main.resources.getColor(R.color.blue), category.text to category.currentTextColor)
        assert(first.findViewById<TextView>(R.id.tvAuthor).text.endsWith("|  王明"))
        // Row 2 is a video item, so its player layout is visible, and tapping it opens
        // VideoActivity with video 402.
        assertEquals(View.VISIBLE, rv.row(2).findViewById<View>(R.id.layoutPlayer).visibility)
        rv.pageAt(20, 27)

        rv.row(0).performClick()
        assertEquals("201" to "财经", main.opened(NewsDetailActivity::class.java).let { it.getParcelableExtra<NewsVO>("newsVO")!!.id to it.getStringExtra("from") })
        rv.row(2).performClick()
        assertEquals("402", main.opened(VideoActivity::class.java).getStringExtra("videoId"))
        rv.row(0).findViewById<View>(R.id.tvCategory).performClick()
        val list = main.opened(NewsListActivity::class.java)
        assertEquals(Category("11", "市场"), list.getParcelableExtra("category"))

        // Replays the category intent into a real list, which shows 3 articles for category 11.
        val byCategory = Robolectric.buildActivity(NewsListActivity::class.java, list).setup().get()
        waitFor { byCategory.rv.adapter!!.itemCount == 3 }
        assertEquals("市场", byCategory.text(R.id.titleText))
        assertEquals("做市商数量稳步增加", byCategory.rv.row(2).findViewById<TextView>(R.id.tvTitle).text)
    }

    @Test fun `the author card shows the author, follows, leads on and shares`() {
        val me = loginAs(Backend.addUser("13800000001", realname = "张三"))
        val sent = mutableListOf<Boolean>()
        // Records isMeFollow from every UserEvent that carries an Author. Following then
        // unfollowing must emit true and then false.
        RxBus.toObservable(UserEvent::class.java).subscribe { sent += (it.data as? Author ?: return@subscribe).isMeFollow }
        val a = start<NewsDetailActivity>("from" to "财经", "newsVO" to NewsVO("202", "华信科技发布年度报告", "301", null))
        // The third NewsVO argument, 301, is the author whose card and follow state are checked.
        // The page address uses the article id 202.
        assertEquals("$HYBRID_HOST/news.html?id=202", a.web(R.id.webView).lastLoadedUrl)
        waitFor { a.text(R.id.nameTV) == "王明" }
        a.pageFinished()
        a.click(R.id.profileLayout)
        // After the page finishes and the card is tapped, both the card and the follow button are
        // visible, filled from author 301's data.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(R.id.profileLayout, R.id.followBtn).map { a.v(it).visibility })
        assertEquals(listOf("资深记者", "wangming@lanvavik.example", "4", "1280", "2"),
                listOf(R.id.positionTV, R.id.emailTV, R.id.allPaperCount, R.id.allReadCount, R.id.comCount).map { a.text(it) })
        val last = a.findViewById<LinearLayout>(R.id.lastPaperLayout)
        assertEquals(3, last.childCount)

        // Following adds 301 to the user's author follows. A second tap removes it, and the button
        // text returns to "订阅".
        a.click(R.id.followBtn)
        waitFor { a.v(R.id.followBtn).isSelected }
        assertEquals(setOf("301"), Backend.user(me.id)!!.follows("author"))
        a.click(R.id.followBtn)
        waitFor { a.text(R.id.followBtn) == "订阅" }
        assert(Backend.user(me.id)!!.follows("author").isEmpty())
        assertEquals(listOf(true, false), sent)

        // messageBtn opens a chat with the author, and a text sent there must reach the backend
        // addressed to 301.
        val chat = Robolectric.buildActivity(MessageSingleActivity::class.java, a.tap(R.id.messageBtn, MessageSingleActivity::class.java)).setup().get()
        chat.findViewById<TextView>(R.id.inputET).text = "你好"
        chat.click(R.id.sendBtn)
        waitFor { MessageRoutes.messages.any { it.to == "301" } }
        assertEquals("301", a.tap(R.id.allPaperBtn, AuthorActivity::class.java).getStringExtra("authorId"))
        a.tap(R.id.allReadBtn, AuthorActivity::class.java)
        a.tap(R.id.comBtn, AuthorCompaniesActivity::class.java)
        // lastPaperLayout holds the author's 3 latest articles. A child opens its article, and its
        // categoryBtn opens the category list.
        last.getChildAt(0).performClick()
        assertEquals("201", a.opened(NewsDetailActivity::class.java).getParcelableExtra<NewsVO>("newsVO")!!.id)
        last.getChildAt(0).findViewById<View>(R.id.categoryBtn).performClick()
        assertEquals(Category("11", "市场"), a.opened(NewsListActivity::class.java).getParcelableExtra("category"))

        // Sharing on the detail page shows the activity's dialog, and its SMS button links to
        // /new?id=202.
        assertEquals(a.dialog, a.shared())
        a.dialog!!.contentView.findViewById<View>(R.id.shareBtn5).performClick()
        assert(shadowOf(a).nextStartedActivity.getStringExtra("sms_body")!!.endsWith("/new?id=202"))
    }

    @Test fun `no author shows no card, no id a tip`() {
        // An empty author id shows no card and makes no authors request. An empty article id loads
        // nothing and shows the parameter toast.
        val a = start<NewsDetailActivity>("newsVO" to NewsVO("205", "监管新规解读", "", null))
        a.pageFinished()
        assertEquals(View.GONE to View.VISIBLE, a.v(R.id.profileLayout).visibility to a.v(R.id.webView).visibility)
        assert(Backend.requests.none { it.startsWith("GET authors") })

        assertNull(start<NewsDetailActivity>("newsVO" to NewsVO("", "", "", null)).web(R.id.webView).lastLoadedUrl)
        assertEquals("参数错误,请稍后再试", getTextOfLatestToast())
    }

    @Test fun `the author's page pages the articles, the companies open their pages`() {
        // With 21 articles by 301 the first page holds 21 rows and paging brings all 25, matching
        // the 25 in the header line.
        addNews(21, "301")
        val a = start<AuthorActivity>("from" to "报道", "authorId" to "301")
        waitFor { a.rv.adapter!!.itemCount == 21 }
        assertEquals(listOf("王明", "资深记者", "文章 25 · 阅读 1280 · 公司 2"), listOf(R.id.nameTV, R.id.positionTV, R.id.countTV).map { a.text(it) })
        a.rv.pageAt(20, 25)
        a.rv.row(0).performClick()
        assertEquals("201", a.opened(NewsDetailActivity::class.java).getParcelableExtra<NewsVO>("newsVO")!!.id)
        a.rv.row(0).findViewById<View>(R.id.categoryBtn).performClick()
        a.opened(NewsListActivity::class.java)

        // Companies covered by the author. The second row opens WebViewerActivity in COM mode for
        // company 104, with the same category as hxkj.
        val c = start<AuthorCompaniesActivity>("from" to "报道", "authorId" to "301")
        waitFor { c.rv.adapter?.itemCount == 2 }
        assertEquals("华信科技  830001", (c.rv.row(0) as TextView).text)
        c.rv.row(1).performClick()
        val page = c.opened(WebViewerActivity::class.java)
        assertEquals("COM" to Company("104", "云帆数据", "杭州云帆数据服务股份有限公司", "830004", hxkj.category),
                page.getStringExtra("url") to page.getParcelableExtra<Company>("company"))
    }

    /**
     * url is either a page kind or a full address, company defaults to hxkj, and the id 201 is
     * what the NEWS kind loads.
     */
    private fun openWeb(url: String, company: Company? = hxkj) = start<WebViewerActivity>("from" to "数据", "url" to url, "company" to company, "id" to "201")

    @Test fun `each page kind loads its address, the bridge only on the hybrid host`() {
        // Each short kind maps to a page on HYBRID_HOST. COM adds the id, code and URL-encoded
        // name, a suffix such as ",9" becomes ?id=9, and a full HYBRID_HOST address loads
        // unchanged.
        listOf("CZ" to "/neeq_component.html", "ZS" to "/neeq_market_making.html", "NEWS" to "/news.html?id=201",
                "COM" to "/listed.html?id=101&code=830001&name=${Uri.encode("华信科技")}", "vcfanAdd" to "/vcfan_add.html",
                "vcfanForward,9" to "/vcfan_forward.html?id=9", "vcfanText,9" to "/vcfan_text.html?id=9",
                "$HYBRID_HOST/about.html?a=1" to "/about.html?a=1").forEach { (url, page) ->
            val web = openWeb(url).web(R.id.wv)
            assertEquals(HYBRID_HOST + page, web.lastLoadedUrl)
            // Every hybrid-host page gets the JsApi bridge under the name "App".
            assert(web.getJavascriptInterface("App") is JsApi)
        }
        // A company with an empty code loads unlisted.html without a code, and the subtitle "未挂牌"
        // is shown.
        val unlisted = openWeb("COM", hxkj.copy(id = "105", name = "星河教育", code = ""))
        assertEquals("$HYBRID_HOST/unlisted.html?id=105&name=${Uri.encode("星河教育")}" to "未挂牌", unlisted.web(R.id.wv).lastLoadedUrl to unlisted.text(R.id.subTitleText))
        val forward = openWeb("vcfanForward,9")
        // On the forward page, send calls the page's addTwitterByAjax("forward") through a
        // javascript: URL.
        forward.click(R.id.sendBtn)
        assertEquals("javascript:window.addTwitterByAjax(\"forward\")", forward.web(R.id.wv).lastLoadedUrl)
        // An address on any other host loads as given, with the "浏览器模式" title and no bridge.
        val other = openWeb("https://example.org/page")
        assertEquals("https://example.org/page" to "浏览器模式", other.web(R.id.wv).lastLoadedUrl to other.text(R.id.titleText))
        assertNull(other.web(R.id.wv).getJavascriptInterface("App"))
    }

    @Test fun `the script gets the user, stars and shares the company, sets the header`() {
        val me = loginAs(Backend.addUser("13800000001", realname = "张三"))
        var stars = 0
        RxBus.toObservable(StarStockEvent::class.java).subscribe { stars++ }
        val a = openWeb("COM")
        val api = a.web(R.id.wv).getJavascriptInterface("App") as JsApi
        idleMainLooper()
        // getUserInfo returns JSON in which the logged-in user's id is followed directly by the
        // token.
        assert(api.getUserInfo().contains("\"id\":\"${me.id}\",\"token\":\"${me.token}\""))

        // setIsStarred(false) shows the star button unselected. Each tap toggles it through the
        // backend, raises a toast and sends one StarStockEvent, so two taps count 2.
        api.setIsStarred(false)
        idleMainLooper()
        assertEquals(View.VISIBLE to false, a.v(R.id.starBtn).visibility to a.v(R.id.starBtn).isSelected)
        a.click(R.id.starBtn)
        waitFor { a.v(R.id.starBtn).isSelected }
        assertEquals("添加到自选股成功", getTextOfLatestToast())
        a.click(R.id.starBtn)
        waitFor { !a.v(R.id.starBtn).isSelected }
        assertEquals("已取消关注" to 2, getTextOfLatestToast() to stars)
        // Exactly two optional-stock requests are made: a POST to add and a DELETE with the
        // company id to remove.
        assertEquals(listOf("POST optional-stocks", "DELETE optional-stocks/101"), Backend.requests.filter { it.contains("optional") })

        api.setZDF("12.50", "+0.50", "+4.17%")
        idleMainLooper()
        // After setZDF, sharing still shows the activity's own dialog.
        assertEquals(a.dialog, a.shared())

        api.setHeaderTitle("标题")
        api.setHeaderSubTitle("副标题")
        api.setHeaderBg(Color.RED)
        idleMainLooper()
        // The three header setters take effect once the looper is idled: the title, the subtitle
        // and the header background color.
        assertEquals(listOf("标题", "副标题", Color.RED), listOf(a.text(R.id.titleText), a.text(R.id.subTitleText), (a.v(R.id.headerView).background as ColorDrawable).color))
    }

    @Test fun `the script's jumps open their screens, a picked company goes back as a topic`() {
        val a = openWeb("COM")
        val api = a.web(R.id.wv).getJavascriptInterface("App") as JsApi
        // Calls jump, idles so the activity starts, then checks the started class, which defaults
        // to the web viewer, and returns its intent.
        fun jump(s: String, cls: Class<*> = WebViewerActivity::class.java) = api.jump(s).let { idleMainLooper(); a.opened(cls) }
        // A jump string is a kind followed by comma-separated arguments. roadshow opens a video,
        // news the NEWS page, applyManager the company form, user a homepage and company a COM
        // page, while a plain address opens in the web viewer.
        assertEquals("402", jump("roadshow,402", VideoActivity::class.java).getStringExtra("videoId"))
        assertEquals("NEWS" to "204", jump("news,204").let { it.getStringExtra("url") to it.getStringExtra("id") })
        assertEquals("华信科技", jump("applyManager,101,华信科技", AuthCompanyActivity::class.java).getStringExtra("companyName"))
        assertEquals("5", jump("user,5,User", HomepageActivity::class.java).getStringExtra("userId"))
        assertEquals("830004", jump("company,104,云帆数据,830004").getParcelableExtra<Company>("company")!!.code)
        assertEquals("$HYBRID_HOST/x.html", jump("$HYBRID_HOST/x.html").getStringExtra("url"))

        api.jump("search") // SearchActivity answers 100 with the picked company
        // The returned company is passed to the page as a getCompanyTopic call, with id, name,
        // pinyin and code as a JSON text inside a JavaScript string.
        shadowOf(a).callOnActivityResult(WebViewerActivity.REQUEST_SEARCH_COMPANY, 100, Intent().putExtra("com", hxkj).putExtra("pinyin", "hxkj"))
        assertEquals("""javascript:window.getCompanyTopic("{\"id\":\"101\",\"name\":\"华信科技\",\"pinyin\":\"hxkj\",\"code\":\"830001\"}")""",
                a.web(R.id.wv).lastLoadedUrl)
        // A name with a quote, a backslash and a percent sign checks that escaping survives both
        // the JavaScript string and the URL decoding.
        val odd = "华\"信\\科%技"
        shadowOf(a).callOnActivityResult(WebViewerActivity.REQUEST_SEARCH_COMPANY, 100, Intent().putExtra("com", hxkj.copy(name = odd)).putExtra("pinyin", "hxkj"))
        // the WebView decodes the javascript: URL before it runs the script
        val script = URLDecoder.decode(a.web(R.id.wv).lastLoadedUrl.removePrefix("javascript:window.getCompanyTopic(").removeSuffix(")"), "UTF-8")
        // Gson reads the JavaScript string literal, the parser reads the JSON inside it, and the
        // name must come back unchanged.
        assertEquals(odd, JsonParser().parse(Gson().fromJson(script, String::class.java)).asJsonObject["name"].asString)
    }
}
