/*
 * Drives the square feed and the screens it leads to (company list, user lists, post editor,
 * investor search, user homepage) under Robolectric against Backend and SquareRoutes. Each test
 * checks both what the views show and what the backend recorded. setUp creates two users and logs
 * in as me, and every post square() adds is written by a. square() hosts SquareFragment in a bare
 * Activity given the main layout. rv() and rows() force a layout pass so view holders exist, and
 * waitFor polls for asynchronous loads before each assertion.
 */
package cn.lanvavik.app.square

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import cn.lanvavik.app.EndScreens
import cn.lanvavik.app.R
import cn.lanvavik.app.backend.Backend
import cn.lanvavik.app.backend.SquareRoutes
import cn.lanvavik.app.data.dto.Category
import cn.lanvavik.app.data.dto.Company
import cn.lanvavik.app.loginAs
import cn.lanvavik.app.ui.data.web.WebViewerActivity
import cn.lanvavik.app.ui.main.square.SquareFragment
import cn.lanvavik.app.ui.mine.message.MessageActionsActivity
import cn.lanvavik.app.ui.mine.message.vo.IMUser
import cn.lanvavik.app.ui.share.ShareDialog
import cn.lanvavik.app.ui.square.PostActivity
import cn.lanvavik.app.ui.square.company.SquareCompanyListActivity
import cn.lanvavik.app.ui.square.friend.UserListActivity
import cn.lanvavik.app.ui.square.homepage.HomepageActivity
import cn.lanvavik.app.ui.square.investor.search.SearchInvestorActivity
import cn.lanvavik.app.answerPermissions
import cn.lanvavik.app.waitFor
import kotlinx.android.synthetic.main.item_square_header.view.*
import kotlinx.android.synthetic.main.item_square_twitter.view.*
import kotlinx.android.synthetic.main.item_relation_follow.view.nameTV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SquareTest {
    @get:Rule val screens = EndScreens()
    /**
     * Set by square(); tests call main.started() only after square() has run.
     */
    lateinit var main: Activity
    lateinit var me: String
    /**
     * An identified user with company and position; square() adds posts as this user, and the
     * homepage test expects these fields back.
     */
    lateinit var a: String

    @Before fun setUp() {
        Backend.reset()
        me = Backend.addUser("13800000001", realname = "张三")
        a = Backend.addUser("13800000002", realname = "李四", companyName = "华信资本", position = "合伙人", identified = true)
        loginAs(me)
    }

    /** The square tab's fragment, hosted in the main layout as MainActivity hosts it. */
    private fun square(vararg posts: String): SquareFragment {
        // Posts are added before the fragment exists, so its first load already holds them; after
        // a reset the tests expect ids "1", "2" and so on in the order posts are added.
        posts.forEach { SquareRoutes.addPost(a, it) }
        main = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The plain activity gets the main layout so the fragment has main_container to sit in and
        // can reach views such as the bottom tabs it hides while commenting.
        main.setContentView(R.layout.activity_main)
        val f = SquareFragment()
        main.fragmentManager.beginTransaction().add(R.id.main_container, f).commit()
        // The first page loads asynchronously; returning before it arrives would leave the rows
        // unbound.
        waitFor { f.adapter.list.isNotEmpty() }
        return f
    }

    /**
     * Boolean values stay Booleans, all others are put as their string form, so a non-String value
     * such as a number arrives as a String extra.
     */
    private inline fun <reified T : Activity> open(vararg extras: Pair<String, Any>): T {
        val i = Intent(getApplication(), T::class.java)
        extras.forEach { (k, v) -> if (v is Boolean) i.putExtra(k, v) else i.putExtra(k, "$v") }
        return Robolectric.buildActivity(T::class.java, i).setup().get()
    }

    /** A list after a layout pass. */
    private fun View.rv(id: Int = R.id.rvData) = findViewById<RecyclerView>(id).apply {
        // RecyclerView binds view holders only during layout; measuring and laying out at a fixed
        // 1080×1920 makes findViewHolderForAdapterPosition return bound rows at once instead of
        // null.
        measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(1920, EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    /**
     * Defaults to rvDatas, unlike rv()'s rvData; the `!!` fails the test for any adapter position
     * whose row was not laid out within the 1920-pixel window.
     */
    private fun Activity.rows(id: Int = R.id.rvDatas) = window.decorView.rv(id).let { rv ->
        (0 until (rv.adapter?.itemCount ?: 0)).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /** Square row i (0 is the header). */
    private fun SquareFragment.row(i: Int) = view.rv().findViewHolderForAdapterPosition(i)!!.itemView
    private fun SquareFragment.v(id: Int): View = view.findViewById(id)
    private fun Activity.v(id: Int): View = findViewById(id)
    private val View.t get() = (this as TextView).text.toString()
    /**
     * Each call removes the next started activity from the shadow's queue, so successive calls see
     * successive starts.
     */
    private fun Activity.started() = shadowOf(this).nextStartedActivity
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * Each poll scrolls the list down to trigger loading more. The wait ends at exactly three feed
     * requests with no load running: two pages carrying the 12 posts and the empty page that stops
     * paging.
     */
    @Test fun `the feed lists posts newest first and pages until a page comes back empty`() {
        val f = square(*Array(12) { "p${it + 1}" })
        waitFor { f.view.rv().scrollBy(0, 5000); Backend.requests.count { it == "GET twitters" } == 3 && !f.loadingMore.loading }
        assertEquals((12 downTo 1).map { "p$it" }, f.adapter.list.map { it.content })
        // 13 items: the header row plus the 12 posts.
        assertEquals(13, f.adapter.itemCount)
    }

    @Test fun `a post shows its company links, image, forward chain and likers`() {
        val b = Backend.addUser("13800000003", realname = "王五")
        val c = Backend.addUser("13800000004", nickname = "赵六")
        // The content carries a \com:id,name,pinyin,code\ company tag and an \img:url\ tag, and
        // the post is liked by me, b and c.
        val p = SquareRoutes.addPost(a, "看好\\com:101,华信科技,hxkj,830001\\ 的发展\\img:${Backend.url}/files/9.jpg\\ ", null, me, b, c)
        // b forwards p with a reason and c forwards b's forward, so newest first the feed shows
        // c's forward in row 1, b's in row 2 and p in row 3.
        SquareRoutes.addPost(c, "再转", SquareRoutes.addPost(b, "转发理由", p))
        val f = square()
        // The forward chain is joined as own text, "//", the previous forwarder's name and text.
        // The parent line shows the original author, the company tag rendered as $name-code$ and
        // the image tag dropped.
        assertEquals("再转//王五: 转发理由", f.row(1).tvContent.t)
        assertEquals("李四: 看好\$华信科技-830001\$的发展", f.row(1).tvParentContent.t)
        val post = f.row(3)
        // With three likers the first two names are shown, followed by the total, 3.
        assertEquals("张三、王五等3人觉的很赞", post.tvWhoPraised.t)
        // Tapping the image shows a popup window.
        post.ivImage.performClick()
        assertTrue(shadowOf(getApplication()).latestPopupWindow.isShowing)
        val text = post.tvContent.text as Spanned
        // The first clickable span in the text is the company link; its click starts an activity
        // carrying the Company with id 101.
        text.getSpans(0, text.length, ClickableSpan::class.java)[0].onClick(post.tvContent)
        assertEquals("101", main.started().getParcelableExtra<Company>("company")!!.id)
    }

    @Test fun `a post with two image tags shows its text without them`() {
        // Each tag is removed together with the single space after its closing backslash, so "a",
        // "b" and "c" join to "abc".
        val f = square("a\\img:${Backend.url}/files/1.jpg\\ b\\img:${Backend.url}/files/2.jpg\\ c")
        assertEquals("abc", f.row(1).tvContent.t)
    }

    @Test fun `a wide image is cropped to its centre and the source recycled`() {
        val src = Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888)
        // Runs the adapter's transformation directly on a 200×50 bitmap; the assertions expect a
        // 150×50 result and the source recycled.
        val out = square("p").adapter.CropSquareTransformation().transform(src)
        assertEquals(150 to 50, out.width to out.height)
        assertTrue(src.isRecycled)
    }

    @Test fun `最热 reloads the feed by hot`() {
        // Two posts added before square() adds "新": "冷" with no likes and "热" liked by me.
        SquareRoutes.addPost(a, "冷")
        SquareRoutes.addPost(a, "热", null, me)
        val f = square("新")
        f.row(0).tvSpinner.performClick()
        f.popupMenu!!.contentView.findViewById<View>(R.id.tvHot).performClick()
        // Hot order puts the liked post first and then the two unliked ones newest first, giving
        // 热, 新, 冷.
        waitFor { f.adapter.list.map { it.content } == listOf("热", "新", "冷") }
        assertEquals("最热", f.row(0).tvSpinner.t)
    }

    @Test fun `like and unlike a post, the author is told of the like`() {
        val f = square("p")
        f.row(1).tvPraise.performClick()
        waitFor { toast() == "点赞成功" }
        // The counter shows 1 and the backend holds me as the only liker of post "1".
        assertEquals("1" to setOf(me), f.row(1).tvPraise.t to SquareRoutes.post("1").likers)
        f.row(1).tvPraise.performClick()
        waitFor { toast() == "已取消点赞" }
        assertEquals("0" to setOf<String>(), f.row(1).tvPraise.t to SquareRoutes.post("1").likers)
        // Switching to the author shows exactly one notice, so the like made a notice and the
        // unlike added none.
        loginAs(a)
        val notices = open<MessageActionsActivity>()
        waitFor { notices.rows().size == 1 }
        assertEquals("张三 赞了你的帖子：p", notices.rows()[0].findViewById<TextView>(R.id.tvMessageLeft).t)
    }

    @Test fun `a comment is sent from the input bar`() {
        val f = square("p")
        // Opening the comment bar shows inputLayout and hides the main bottom tabs and the add
        // button.
        f.row(1).tvComment.performClick()
        val tabs = main.v(R.id.main_layout_bottom_tabs)
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), listOf(f.v(R.id.inputLayout), tabs, f.v(R.id.ivAdd)).map { it.visibility })
        (f.v(R.id.etInput) as EditText).setText("不错")
        f.v(R.id.tvSend).performClick()
        waitFor { toast() == "评论成功" }
        // The counter and the backend's comment list of author-and-text pairs both show the one
        // comment; the bar then closes and the tabs come back.
        assertEquals("1" to listOf(me to "不错"), f.row(1).tvComment.t to SquareRoutes.post("1").comments)
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(f.v(R.id.inputLayout), tabs).map { it.visibility })
    }

    @Test fun `an empty comment is not sent`() {
        val f = square("p")
        f.row(1).tvComment.performClick()
        // Sending with the field left empty must show the toast and make no request whose path
        // ends in twitter_comments.
        f.v(R.id.tvSend).performClick()
        assertEquals("消息内容不能为空", toast())
        assertTrue(Backend.requests.none { it.endsWith("twitter_comments") })
    }

    @Test fun `following an author hides the follow button on all the author's posts`() {
        val f = square("p1", "p2")
        // Both posts are by a, so one follow must hide the button on both rows and clear
        // isHimfollowMe on every listed post.
        f.row(1).tvFollow.performClick()
        waitFor { toast() == "关注成功" }
        assertEquals(View.GONE to View.GONE, f.row(1).tvFollow.visibility to f.row(2).tvFollow.visibility)
        assertFalse(f.adapter.list.any { it.author.isHimfollowMe })
        assertTrue(a in Backend.user(me)!!.follows())
    }

    @Test fun `a post is reported through the more popup`() {
        val f = square("p")
        // The report popup's first child is the report action; the backend then lists me as the
        // only reporter of post "1".
        f.row(1).tvMore.performClick()
        (f.accusePopup!!.contentView as ViewGroup).getChildAt(0).performClick()
        waitFor { toast() == "举报成功" }
        assertEquals(listOf(me), SquareRoutes.post("1").reports)
    }

    @Test fun `a post and its forward open the web viewer, whose send button calls the page`() {
        val f = square("p")
        // A tap on a post opens the web viewer with url "vcfanText," plus the post id; the forward
        // button uses "vcfanForward," plus the id.
        f.row(1).performClick()
        assertEquals("vcfanText,1", main.started().getStringExtra("url"))
        f.row(1).tvForward.performClick()
        val intent = main.started()
        assertEquals("vcfanForward,1", intent.getStringExtra("url"))
        val web = Robolectric.buildActivity(WebViewerActivity::class.java, intent).setup().get()
        // The viewer's send button loads a javascript: URL that calls addTwitterByAjax("forward")
        // in the page.
        web.v(R.id.sendBtn).performClick()
        assertEquals("javascript:window.addTwitterByAjax(\"forward\")", shadowOf(web.v(R.id.wv) as WebView).lastLoadedUrl)
    }

    @Test fun `the header opens the company list, investor search, friends and connections`() {
        // Row 0 is the header; its four buttons start the company list, the investor search, and
        // UserListActivity with TYPE_FRIEND or TYPE_CONNECTION.
        val h = square("p").row(0)
        h.tvFindCompany.performClick()
        assertEquals(SquareCompanyListActivity::class.java.name, main.started().component!!.className)
        h.tvFindInvestor.performClick()
        assertEquals(SearchInvestorActivity::class.java.name, main.started().component!!.className)
        h.tvFindFriend.performClick()
        assertEquals(UserListActivity.TYPE_FRIEND, main.started().getStringExtra("type"))
        h.tvDegRelation.performClick()
        assertEquals(UserListActivity.TYPE_CONNECTION, main.started().getStringExtra("type"))
    }

    @Test fun `the company list shows sections, then a section's companies, each opening its page`() {
        // The first screen lists four sections; tapping the first starts SquareCompanyListActivity
        // again, and built from that intent it lists the section's two companies.
        val sections = open<SquareCompanyListActivity>()
        waitFor { sections.rows().size == 4 }
        sections.rows()[0].performClick()
        val list = Robolectric.buildActivity(SquareCompanyListActivity::class.java, sections.started()).setup().get()
        waitFor { list.rows().map { it.t } == listOf("华信科技", "云帆数据") }
        list.rows()[0].performClick()
        assertEquals("830001", list.started().getParcelableExtra<Company>("company")!!.code)
    }

    @Test fun `friends are the users not yet followed, connections those the followed follow`() {
        val b = Backend.addUser("13800000003", realname = "王五")
        Backend.addUser("13800000004", realname = "赵六")
        // me follows a and a follows b. The friends list then holds every user except me and a,
        // including the two news authors, and the connections list holds only b.
        Backend.user(me)!!.follows() += a
        Backend.user(a)!!.follows() += b
        val friends = open<UserListActivity>("type" to UserListActivity.TYPE_FRIEND)
        waitFor { friends.rows().map { it.nameTV.t } == listOf("王明", "李青", "王五", "赵六") } // the news authors are accounts too
        // The third friend row is b; its tap passes b's id as userId.
        friends.rows()[2].performClick()
        assertEquals(b, friends.started().getStringExtra("userId"))
        val connections = open<UserListActivity>("type" to UserListActivity.TYPE_CONNECTION)
        waitFor { connections.rows().map { it.nameTV.t } == listOf("王五") }
    }

    @Test fun `a new post with a company badge is sent and tops the reloaded feed`() {
        val f = square("旧")
        f.v(R.id.ivAdd).performClick()
        // PostActivity is built from the intent the add button started.
        val p = Robolectric.buildActivity(PostActivity::class.java, main.started()).setup().get()
        (p.v(R.id.editText) as EditText).apply { setText("看好"); setSelection(2) }
        // Two characters typed leave 138, so the editor counts down from 140.
        assertEquals("138", p.v(R.id.restCharsTextView).t)
        p.v(R.id.addCompanyBtn).performClick()
        val com = Intent().putExtra("com", Company("101", "华信科技", "", "830001", Category.empty())).putExtra("pinyin", "hxkj")
        // Result code 100 with a Company and its pinyin inserts a company tag at the cursor, which
        // was set to the end of "看好".
        shadowOf(p).callOnActivityResult(PostActivity.REQUEST_SEARCH_COMPANY, 100, com)
        p.v(R.id.actionBtn).performClick()
        waitFor { p.isFinishing }
        // The sent content is the text, then the \com:id,name,pinyin,code\ tag, then two trailing
        // spaces.
        assertEquals("看好\\com:101,华信科技,hxkj,830001\\  ", SquareRoutes.post("2").content)
        // Handing the editor's result intent to the fragment reloads the feed until the new post's
        // id comes first.
        f.onActivityResult(shadowOf(p).resultIntent)
        waitFor { f.adapter.list[0].id == shadowOf(p).resultIntent.getStringExtra("id") }
    }

    @Test fun `a picked photo is uploaded and posted as an image tag`() {
        val p = open<PostActivity>()
        p.v(R.id.addImageBtn).performClick()
        // Item 0 of the image dialog starts camera capture; idling the looper lets the click's
        // posted work run before the started activity is read.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        ShadowLooper.idleMainLooper()
        val pick = p.started()
        assertEquals("android.media.action.IMAGE_CAPTURE", pick.action)
        // The camera result returns a 4×4 bitmap in the "data" extra; posting uploads it as the
        // first file since reset, so the content is one image tag for 1.jpg.
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)))
        p.v(R.id.actionBtn).performClick()
        waitFor { p.isFinishing }
        assertEquals("\\img:${Backend.url}/files/1.jpg\\ ", SquareRoutes.post("1").content)
    }

    /**
     * Typing and then advancing the main looper by 800 ms runs work the text change posted with a
     * delay, which lets the search run.
     */
    private fun SearchInvestorActivity.search(text: String) {
        (v(R.id.inputET) as EditText).setText(text)
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS)
    }

    @Test fun `investors are searched 20 a page until a short page, a blank field clears`() {
        (1..24).forEach { Backend.addUser(null, realname = "投资人$it", identified = true) }
        // 24 identified users named 投资人1 to 24, plus 投资人X added without identified = true; the
        // results expect only the 24.
        Backend.addUser(null, realname = "投资人X")
        val s = open<SearchInvestorActivity>()
        s.search("投资人")
        // After the first 20-result page the list shows 21 rows.
        waitFor { s.rows(R.id.recyclerView).size == 21 }
        // Each poll calls rows() to lay the list out again; the wait ends when all 24 are loaded
        // and no load is running.
        waitFor { s.rows(R.id.recyclerView); s.fragment!!.list.size == 24 && !s.fragment!!.loadingMore.loading }
        assertEquals(24, s.rows(R.id.recyclerView).size)
        // The second page holds 4, fewer than 20, so paging stops after two requests.
        assertEquals(2, Backend.requests.count { it == "GET orgs/0/members-for-twitter" })
        s.rows(R.id.recyclerView)[0].performClick()
        assertEquals(HomepageActivity::class.java.name, s.started().component!!.className)
        // Clearing the field empties the list.
        s.search("")
        assertEquals(0, s.rows(R.id.recyclerView).size)
    }

    @Test fun `in share mode a found user is returned`() {
        val x = Backend.addUser(null, realname = "投资人X", position = "合伙人")
        // open() passes forShare as a Boolean extra.
        val s = open<SearchInvestorActivity>("forShare" to true)
        s.search("投资人X")
        waitFor { s.rows(R.id.recyclerView).size == 1 }
        assertEquals("投资人X - 合伙人", s.rows(R.id.recyclerView)[0].findViewById<TextView>(R.id.companyTitle).t)
        s.rows(R.id.recyclerView)[0].performClick()
        // In share mode a tap returns the user's id and userFrom "User" as the activity result
        // instead of opening a page.
        assertEquals(x to "User", shadowOf(s).resultIntent.let { it.getStringExtra("id") to it.getStringExtra("userFrom") })
    }

    @Test fun `the homepage shows the user, follows and unfollows, opens the chat and shares the card to a chat`() {
        // All three extras are Strings; a supplies the name, company and position checked below.
        val h = open<HomepageActivity>("from" to "广场", "userId" to a, "userFrom" to "User")
        waitFor { h.v(R.id.nameText).t == "李四" }
        assertEquals("华信资本 合伙人", h.v(R.id.companyText).t + " " + h.v(R.id.positionText).t)
        h.v(R.id.followBtn).performClick()
        // The follow button's text toggles, and the backend's follow set for me first gains a and
        // then loses it.
        waitFor { h.v(R.id.followBtn).t == "取消关注" }
        assertTrue(a in Backend.user(me)!!.follows())
        h.v(R.id.followBtn).performClick()
        waitFor { h.v(R.id.followBtn).t == "关注" }
        assertTrue(Backend.user(me)!!.follows().isEmpty())
        h.v(R.id.messageBtn).performClick()
        assertEquals(a, h.started().getParcelableExtra<IMUser>("user")!!.id)
        h.v(R.id.shareBtn).performClick()
        // The share button asks for permissions; answerPermissions answers them so the ShareDialog
        // popup can show.
        h.answerPermissions()
        waitFor { shadowOf(getApplication()).latestPopupWindow.let { it is ShareDialog && it.isShowing } }
        val dialog = shadowOf(getApplication()).latestPopupWindow
        dialog.contentView.findViewById<View>(R.id.shareBtn3).performClick()
        // shareBtn3 starts an activity for a result. Returning a new user's id with userFrom
        // "User" completes the share with a toast and closes the dialog.
        val pick = shadowOf(h).nextStartedActivityForResult.intent
        shadowOf(h).receiveResult(pick, Activity.RESULT_OK, Intent().putExtra("id", Backend.addUser(null)).putExtra("userFrom", "User"))
        waitFor { toast() == "分享成功" }
        assertFalse(dialog.isShowing)
    }
}
