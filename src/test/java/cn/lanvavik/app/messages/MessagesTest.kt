/*
 * Tests the messaging screens against messages and notices seeded in the backend. They cover the
 * conversation list and one-to-one chat with its body types, paging, sending and live delivery.
 * They also cover identification answers, square notices, the card picker and sharing a news
 * article into a chat. setUp resets the backend and adds three users whose ids go into a, b and c,
 * and most tests then log in as a. The RecyclerView helpers lay a list out on a tall canvas so
 * that rows have view holders before they are read or clicked.
 */
package cn.lanvavik.app.messages

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.lanvavik.app.EndScreens
import cn.lanvavik.app.R
import cn.lanvavik.app.backend.Backend
import cn.lanvavik.app.backend.FinanceRoutes
import cn.lanvavik.app.backend.MessageRoutes
import cn.lanvavik.app.event.IMMessageEvent
import cn.lanvavik.app.answerPermissions
import cn.lanvavik.app.loginAs
import cn.lanvavik.app.ui.finance.detail.NewsDetailActivity
import cn.lanvavik.app.ui.finance.detail.NewsVO
import cn.lanvavik.app.ui.mine.message.MessageActionsActivity
import cn.lanvavik.app.ui.mine.message.MessageListActivity
import cn.lanvavik.app.ui.mine.message.cardselector.NewContactsActivity
import cn.lanvavik.app.ui.mine.message.single.MessageSingleActivity
import cn.lanvavik.app.ui.mine.message.vo.IMUser
import cn.lanvavik.app.ui.push.UnreadMessages
import cn.lanvavik.app.ui.square.investor.search.SearchInvestorActivity
import cn.lanvavik.app.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MessagesTest {
    @get:Rule val screens = EndScreens()
    private lateinit var a: String
    private lateinit var b: String
    private lateinit var c: String
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        Backend.reset()
        a = Backend.addUser("13800000001", nickname = "甲")
        // b is the only user with a real name, company and position. Cards, notices and the card
        // picker show the real name, while the conversation list shows the nickname "乙".
        b = Backend.addUser("13800000002", nickname = "乙", realname = "李四", companyName = "华信", position = "董事")
        c = Backend.addUser("13800000003", nickname = "丙")
    }

    /**
     * setup runs the activity through to resumed, so its views and first requests have started
     * when this returns.
     */
    private fun <T : Activity> start(cls: Class<T>, i: Intent = Intent(app, cls)) = Robolectric.buildActivity(cls, i).setup().get()
    /**
     * Opens a chat with the user id with, passing an IMUser whose display name is name.
     */
    private fun chat(with: String, name: String) = start(MessageSingleActivity::class.java,
            Intent(app, MessageSingleActivity::class.java).putExtra("user", IMUser(with, name, "", "User", false)))
    private fun Activity.list(id: Int = R.id.rvMessages) = findViewById<RecyclerView>(id)
    /**
     * Returns itemCount first, then lays the list out 6000 pixels tall so that many rows get view
     * holders. A row still outside that height has none, and row would throw on the !!.
     */
    private fun RecyclerView.count() = adapter!!.itemCount.also {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 6000)
    }
    private fun RecyclerView.row(i: Int) = findViewHolderForAdapterPosition(i)!!
    private fun RecyclerView.text(i: Int, id: Int) = row(i).itemView.findViewById<TextView>(id).text.toString()
    private fun RecyclerView.click(i: Int, id: Int) = row(i).itemView.findViewById<View>(id).performClick()
    /**
     * Joins the texts of whichever of the name, description and follow views are visible in row i.
     * Hidden views drop out, so a whole row compares as one string such as "乙 你好 1".
     */
    private fun RecyclerView.shown(i: Int) = listOf(R.id.nameTV, R.id.describeTV, R.id.followBtn).map { row(i).itemView.findViewById<TextView>(it) }
            .filter { it.visibility == View.VISIBLE }.joinToString(" ") { it.text }

    @Test fun `conversations show each contact and open the notices or a chat`() {
        // In these calls the first id sends and the second receives. The third argument goes with
        // the body kind, for example 1 with text, 3 with a user card and 4 with an identification
        // request.
        MessageRoutes.message(b, a, 1, """{"text":"你好"}""")
        MessageRoutes.message(a, c, 3, """{"user_id":"$b"}""")
        MessageRoutes.notice(a, listOf(b), "赞了你的帖子", "好")
        loginAs(a)
        IMMessageEvent.start(a)
        val act = start(MessageListActivity::class.java)
        val rv = act.list(R.id.rvDatas)
        // A count of 3 can be reached before the unread figures arrive, so the wait also requires
        // row 0 to end in " 1".
        waitFor { rv.count() == 3 && rv.shown(0).endsWith(" 1") }
        // The notices row comes first, then the conversations. a's card message to c is shown as
        // text naming b's nickname.
        assertEquals(listOf("智投圈 赞、评论和提到你的 1", "丙 你给对方发送一条“乙”的名片", "乙 你好 1"), (0..2).map { rv.shown(it) })
        rv.row(0).itemView.performClick()
        assertEquals(MessageActionsActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        rv.row(2).itemView.performClick()
        assertEquals(IMUser(b, "乙", "", "User", false), shadowOf(act).nextStartedActivity.getParcelableExtra<IMUser>("user"))
        // createIntent with c's id makes the list open that chat by itself. The start happens
        // asynchronously, hence the wait before the intent is taken.
        val direct = start(MessageListActivity::class.java, MessageListActivity.createIntent(app, c))
        waitFor { shadowOf(direct).peekNextStartedActivity() != null }
        assertEquals("丙", shadowOf(direct).nextStartedActivity.getParcelableExtra<IMUser>("user")!!.name)
    }

    @Test fun `chat shows each body type on its side and skips a body it cannot read`() {
        // Each body is sent both ways, with type i+1. a then sends an extra "{}" with type 99, and
        // b sends a bare JSON string. That makes 14 messages but only 13 rows: the "{}" becomes
        // the single NoBody row, and the bare string is skipped with a log under "[Message]".
        listOf("""{"text":"你好"}""", """{"image":"http://img/1.png"}""", """{"user_id":"$b"}""",
                """{"title":"投资人","status":0,"users_id":"$b","auth_id":"9"}""", """{"id":"201"}""", """{"id":"101"}""")
                .forEachIndexed { i, body -> MessageRoutes.message(b, a, i + 1, body); MessageRoutes.message(a, b, i + 1, body) }
        MessageRoutes.message(a, b, 99, "{}")
        MessageRoutes.message(b, a, 1, "\"unreadable\"")
        loginAs(a)
        val rv = chat(b, "乙").list()
        waitFor { rv.count() == 13 }
        // Rows are newest first. Within each kind a's copy is newer than b's, so the Right holder
        // sits just above the Left one.
        assertEquals(listOf("NoBody") + listOf("Company", "News", "Auth", "Card", "Image", "Text").flatMap { listOf("Right$it", "Left$it") },
                (0..12).map { rv.row(it).javaClass.simpleName.removeSuffix("ViewHolder") })
        // Following that order, row 2 is b's company message, row 4 b's news and row 8 b's card,
        // which shows b's real name, company and position.
        assertEquals("最新价：12.50", rv.text(2, R.id.tvCompanyNewestLeft))
        assertEquals("新三板做市指数本周上涨", rv.text(4, R.id.tvNewsTitleLeft))
        assertEquals("李四 华信 董事", rv.text(8, R.id.tvCardNameLeft) + " " + rv.text(8, R.id.tvCardJobTitleLeft))
        assertTrue(ShadowLog.getLogsForTag("[Message]").isNotEmpty())
    }

    @Test fun `chat pages older messages, sends text and a card, and shows and reads a burst of new messages`() {
        // Twenty-five texts from b are expected to end up listed in full, with m25 at position 0
        // and m1 at 24.
        for (i in 1..25) MessageRoutes.message(b, a, 1, """{"text":"m$i"}""")
        loginAs(a)
        val act = chat(b, "乙")
        val rv = act.list()
        waitFor { rv.count() == 25 }
        assertEquals("m25 m1", rv.text(0, R.id.tvMessageLeft) + " " + rv.text(24, R.id.tvMessageLeft))
        act.findViewById<TextView>(R.id.inputET).text = "在吗"
        act.findViewById<View>(R.id.sendBtn).performClick()
        // The sent text appears at the top as a right-side message. The card button then starts
        // NewContactsActivity for a result, and returning c's id adds a right-side card named "丙".
        waitFor { rv.count() == 26 }
        assertEquals("在吗", rv.text(0, R.id.tvMessageRight))
        act.findViewById<View>(R.id.cardBtn).performClick()
        val pick = shadowOf(act).nextStartedActivityForResult
        assertEquals(NewContactsActivity::class.java.name, pick.intent.component!!.className)
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra("id", c).putExtra("userFrom", "User"))
        waitFor { rv.count() == 27 }
        assertEquals("丙", rv.text(0, R.id.tvCardNameRight))
        for (i in 1..17) MessageRoutes.message(b, a, 1, """{"text":"新消息$i"}""") // more than the bus's delivery buffer
        IMMessageEvent.start(a)
        // The 27 rows so far plus 17 delivered ones make 44, and the newest arrival sits at
        // position 0.
        waitFor { rv.count() == 44 }
        assertEquals("新消息17", rv.text(0, R.id.tvMessageLeft))
        // Showing the delivered messages must also mark every message addressed to a as read on
        // the backend.
        waitFor { MessageRoutes.messages.none { it.to == a && it.unread } }
    }

    @Test fun `chat answers identification requests and opens cards, companies, news and images`() {
        // ask is the backend id of the first request. The second request gets that id plus one,
        // which the answers check below relies on.
        val ask = MessageRoutes.message(b, a, 4, """{"title":"投资人","status":0,"users_id":"$b","auth_id":"9"}""")
        MessageRoutes.message(b, a, 4, """{"title":"董事","status":0,"users_id":"$b","auth_id":"10"}""")
        for ((t, body) in listOf(2 to """{"image":"http://img/1.png"}""", 3 to """{"user_id":"$c"}""", 5 to """{"id":"201"}""", 6 to """{"id":"101"}"""))
            MessageRoutes.message(b, a, t, body)
        loginAs(a)
        val act = chat(b, "乙")
        val rv = act.list()
        waitFor { rv.count() == 6 }
        // Newest first, row 5 is the first request (auth_id 9), accepted with btnIn, and row 4 is
        // the second (auth_id 10), refused with btnOut.
        rv.click(5, R.id.btnIn)
        rv.click(4, R.id.btnOut)
        // Answering replaces the buttons with a status tip in place, so the count stays 6.
        waitFor { rv.count() == 6 && rv.text(5, R.id.tvTipsLeft) == "已通过" && rv.text(4, R.id.tvTipsLeft) == "已拒绝" }
        // Each answer is recorded with b's id, the message id and auth_id, followed by a code that
        // is 1 for accepting and 2 for refusing here.
        assertEquals(setOf("$b $ask 9 1", "$b ${ask.toInt() + 1} 10 2"), MessageRoutes.answers.toSet())
        // The remaining rows, newest first, are company 101 at 0, news 201 at 1, c's card at 2 and
        // the image at 3.
        rv.click(0, R.id.layoutCompanyLeft)
        assertEquals("101", shadowOf(act).nextStartedActivity.getParcelableExtra<cn.lanvavik.app.data.dto.Company>("company")!!.id)
        rv.click(1, R.id.layoutNewsLeft)
        assertEquals("201", shadowOf(act).nextStartedActivity.getParcelableExtra<NewsVO>("newsVO")!!.id)
        rv.click(2, R.id.layoutCardLeft)
        assertEquals(c, shadowOf(act).nextStartedActivity.getStringExtra("userId"))
        rv.click(3, R.id.ivMessageLeft)
        // Tapping the image shows a popup window instead of starting an activity.
        assertTrue(shadowOf(app).latestPopupWindow!!.isShowing)
    }

    @Test fun `square notices show who did what with company tags in blue and are marked read`() {
        // The body holds a \com:...\ tag and an \img:...\ tag. In the rendered text the company
        // becomes "$华信科技-830001$", and the image tag does not appear.
        MessageRoutes.notice(a, listOf(b, c), "赞了你的帖子", "看好\\com:101,华信科技,hx,830001\\ 的前景\\img:http://x/1.png\\ ")
        loginAs(a)
        IMMessageEvent.start(a)
        // UnreadMessages.count("") reaches 1 once the notice is delivered, and must fall back to 0
        // after the notices screen marks it read.
        waitFor { UnreadMessages.count("") == 1 }
        val act = start(MessageActionsActivity::class.java)
        val rv = act.list(R.id.rvDatas)
        waitFor { rv.count() == 1 }
        val text = rv.row(0).itemView.findViewById<TextView>(R.id.tvMessageLeft).text as Spanned
        // The senders are joined with "、", b by real name and c by nickname, and the row's time
        // reads "刚刚".
        assertEquals("李四、丙 赞了你的帖子：看好\$华信科技-830001\$的前景 刚刚", "$text " + rv.text(0, R.id.tvTime))
        // Only the company text carries a ClickableSpan, and its draw state must use the blue
        // color resource.
        val span = text.getSpans(0, text.length, ClickableSpan::class.java).single()
        assertEquals("\$华信科技-830001\$", text.substring(text.getSpanStart(span), text.getSpanEnd(span)))
        assertEquals(act.resources.getColor(R.color.blue), TextPaint().also { span.updateDrawState(it) }.color)
        val portrait = rv.row(0).itemView.findViewById<ImageView>(R.id.ivPortrait)
        portrait.setImageDrawable(ColorDrawable(Color.RED)) // a recycled row's earlier avatar
        rv.adapter!!.bindViewHolder(rv.row(0), 0)
        // Binding again must clear the leftover avatar instead of keeping it.
        assertNull(portrait.drawable)
        waitFor { MessageRoutes.notices.all { it.read } }
        assertEquals(0, UnreadMessages.count(""))
    }

    @Test fun `square notices show a server error`() {
        // With no loginAs, opening the notices screen ends in the "服务器错误" toast.
        start(MessageActionsActivity::class.java)
        waitFor { ShadowToast.getTextOfLatestToast() == "服务器错误" }
    }

    @Test fun `card picker lists the users followed and returns the one tapped`() {
        // a follows b and c. b's abstract fills the description, while c has none and shows
        // "暂无描述".
        Backend.user(a)!!.follows().addAll(listOf(b, c))
        Backend.user(b)!!.abstract = "天使投资人"
        loginAs(a)
        val act = start(NewContactsActivity::class.java)
        val rv = act.list(R.id.rvDatas)
        waitFor { rv.count() == 2 }
        assertEquals(listOf("李四 天使投资人", "丙 暂无描述"), (0..1).map { rv.shown(it) })
        rv.row(1).itemView.performClick()
        // Tapping a contact returns RESULT_OK with that user's id and userFrom "User", then
        // finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(act).resultCode)
        assertEquals("$c User", shadowOf(act).resultIntent.run { getStringExtra("id") + " " + getStringExtra("userFrom") })
        assertTrue(act.isFinishing)
    }

    @Test fun `share an article from its news page`() {
        loginAs(a)
        val title = "新挂牌公司一览"
        // Copies the first seeded article under id 299 with a new title, so the detail page and
        // the chat message it produces can be matched by that title.
        FinanceRoutes.news += FinanceRoutes.news[0].deepCopy().apply { addProperty("id", "299"); addProperty("title", title) }
        val act = start(NewsDetailActivity::class.java, Intent(app, NewsDetailActivity::class.java).putExtra("newsVO", NewsVO("299", title, null, "")))
        act.findViewById<View>(R.id.shareBtn).performClick()
        val dialog = act.dialog!!
        // Tapping share first asks for eight permissions, and the dialog stays hidden until they
        // are answered.
        assertFalse(dialog.isShowing)
        assertEquals(8, shadowOf(act).lastRequestedPermission.requestedPermissions.size)
        act.answerPermissions()
        val w = dialog.contentView
        // Buttons 1 and 2 leave the dialog open and raise no toast. Button 4 only toasts, button 5
        // starts an SMS carrying the title and link, and button 3 picks an investor and sends the
        // article as a chat message.
        for (id in listOf(R.id.shareBtn1, R.id.shareBtn2)) w.findViewById<View>(id).performClick()
        assertTrue(dialog.isShowing)
        assertNull(ShadowToast.getTextOfLatestToast())
        w.findViewById<View>(R.id.shareBtn4).performClick()
        assertEquals("暂时无法分享到智投圈", ShadowToast.getTextOfLatestToast())
        w.findViewById<View>(R.id.shareBtn5).performClick()
        val sms = shadowOf(act).nextStartedActivity
        assertEquals("${Intent.ACTION_SENDTO} smsto: 【示例应用】$title>>${dialog.shareHost}/new?id=299",
                "${sms.action} ${sms.data} ${sms.getStringExtra("sms_body")}")
        w.findViewById<View>(R.id.shareBtn3).performClick()
        val pick = shadowOf(act).nextStartedActivityForResult
        assertEquals(SearchInvestorActivity::class.java.name, pick.intent.component!!.className)
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra("id", b).putExtra("userFrom", "User"))
        waitFor { ShadowToast.getTextOfLatestToast() == "分享成功" }
        // After a successful share to b the dialog closes.
        assertFalse(dialog.isShowing)
        // Logged in as b, the chat with a must show the shared article as a news message on the
        // left.
        loginAs(b)
        val rv = chat(a, "甲").list()
        waitFor { rv.count() == 1 }
        assertEquals(title, rv.text(0, R.id.tvNewsTitleLeft))
    }
}
