/*
 * Shows and sends the messages with one other user. The adapter's list is newest first and the
 * RecyclerView is reversed, so index 0 is the bottom row. load appends older pages after the last
 * item, and show inserts a new or incoming message at index 0. Sent texts, picked cards and
 * incoming IMMessageEvents from this user all go through show. Taps that accept or reject an
 * identification request call authOtherApply, and the adapter changes only after the server
 * agrees.
 */
package cn.lanvavik.app.ui.mine.message.single

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import cn.lanvavik.app.R
import cn.lanvavik.app.common.LiveneeqActivity
import cn.lanvavik.app.data.dto.Company
import cn.lanvavik.app.data.dto.message.IMBody
import cn.lanvavik.app.data.dto.message.Message
import cn.lanvavik.app.data.dto.message.TextBody
import cn.lanvavik.app.data.model.ShareModel
import cn.lanvavik.app.data.model.UserModel
import cn.lanvavik.app.data.service.NetworkService
import cn.lanvavik.app.data.service.unwrap
import cn.lanvavik.app.event.IMMessageEvent
import cn.lanvavik.app.ui.finance.detail.NewsVO
import cn.lanvavik.app.ui.gotoCompanyWebViewer
import cn.lanvavik.app.ui.gotoHomepage
import cn.lanvavik.app.ui.gotoNewsDetail
import cn.lanvavik.app.ui.mine.message.MessageSingleAdapter
import cn.lanvavik.app.ui.mine.message.cardselector.NewContactsActivity
import cn.lanvavik.app.ui.mine.message.vo.IMUser
import cn.lanvavik.app.util.LoadingMore
import cn.lanvavik.app.util.log
import cn.nekocode.kotgo.component.rx.bindLifecycle
import cn.nekocode.kotgo.component.rx.bus
import cn.nekocode.kotgo.component.rx.onUI
import kotlinx.android.synthetic.main.activity_message_single.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast
import rx.Observable

/**
 * The chat with one user (extra "user"): newest at the bottom, older ones through the loading row at the top.
 */
class MessageSingleActivity : LiveneeqActivity(), MessageSingleAdapter.ItemListener {
    /**
     * Request code of NewContactsActivity, the only one onActivityResult handles.
     */
    private val REQUEST_CARD = 1
    /**
     * Page size; a shorter page means no older messages remain.
     */
    private val PAGE = 20
    private lateinit var other: IMUser
    private lateinit var adapter: MessageSingleAdapter
    private lateinit var loadingMore: LoadingMore

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_single)
        // The caller must pass "user"; every request uses other.
        other = intent.getParcelableExtra("user")
        // Requires a logged-in user; the !! throws otherwise.
        val me = UserModel.getUser()!!
        // A missing avatar becomes "" and a missing userFrom becomes "User".
        adapter = MessageSingleAdapter(this, IMUser(me.id, me.realname, me.avatar ?: "", me.userFrom ?: "User", me.isIdentified()), other)
        titleText.text = other.name
        returnButton.onClick { finish() }
        // reverseLayout is true, so position 0 is drawn at the bottom, which matches the
        // newest-first list.
        rvMessages.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true)
        rvMessages.adapter = adapter
        // Older pages are asked for after the id of the last, oldest item; with an empty list this
        // is null, as for the first page.
        loadingMore = LoadingMore(rvMessages) { load(adapter.list.lastOrNull()?.id) }
        sendBtn.onClick {
            val text = inputET.text.toString().trim()
            // The text is wrapped in TextBody, serialized with the shared gson and sent as
            // TYPE_TEXT; the field is cleared only once the server returns the message.
            if (text.isNotEmpty()) send(unwrap(NetworkService.messageApi.send(other.id, other.userFrom, IMBody.TYPE_TEXT,
                    NetworkService.gson.toJson(TextBody(text))))) { inputET.setText("") }
        }
        cardBtn.onClick { startActivityForResult<NewContactsActivity>(REQUEST_CARD) }
        bus {
            subscribe(IMMessageEvent::class.java) {
                // Only IM messages sent by this chat's other user are shown; other events are
                // ignored.
                if (it.message.source == Message.SOURCE_IM && it.message.fromId == other.id) {
                    show(it.message)
                    // Read as loading reads: the server marks the messages it lists as read.
                    unwrap(NetworkService.messageApi.listMessages(other.id, null, PAGE)).bindLifecycle(this@MessageSingleActivity).subscribe({}, { log(it) })
                }
            }
        }
        // The first page is asked for with a null lastId.
        load(null)
    }

    private fun load(lastId: String?) {
        unwrap(NetworkService.messageApi.listMessages(other.id, lastId, PAGE)).bindLifecycle(this).onUI().subscribe({
            // Null entries in a page are dropped before appending.
            adapter.list.addAll(it.filterNotNull())
            adapter.notifyDataSetChanged()
            // hasMore uses the raw page size before nulls are dropped: 20 keeps the loading row,
            // and 19 or fewer ends paging.
            loadingMore.hasMore = it.size == PAGE
            // loading is reset on both paths so LoadingMore can ask again.
            loadingMore.loading = false
        }, {
            loadingMore.loading = false
            toast("服务器错误")
        })
    }

    /**
     * done runs only on success, after the message is shown.
     */
    private fun send(o: Observable<Message<IMBody>>, done: () -> Unit = {}) {
        o.bindLifecycle(this).onUI().subscribe({ show(it); done() }, { toast("发送失败") })
    }

    private fun show(m: Message<IMBody>) {
        adapter.list.add(0, m)
        adapter.notifyDataSetChanged()
        // Scrolls to position 0, the bottom row in the reversed layout.
        rvMessages.scrollToPosition(0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful card pick is handled; the result must hold "id", or the !! throws.
        if (requestCode == REQUEST_CARD && resultCode == Activity.RESULT_OK && data != null) {
            send(ShareModel.shareUserCardToTalk(other.id, other.userFrom, data.getStringExtra("id")!!, data.getStringExtra("userFrom")))
        }
    }

    private fun answer(usersId: String, messageId: String, authId: String, pass: Boolean) {
        // A pass sends "1" and a rejection sends "2"; the message in the adapter changes only
        // after success.
        unwrap(NetworkService.usersApi.authOtherApply(usersId, messageId, authId, if (pass) "1" else "2")).bindLifecycle(this).onUI()
                .subscribe({ if (pass) adapter.authPassed(messageId) else adapter.authUnpassed(messageId) }, { toast("操作失败") })
    }

    override fun onClickAuthPassed(usersId: String, messageId: String, authId: String) = answer(usersId, messageId, authId, true)

    override fun onClickAuthUnpassed(usersId: String, messageId: String, authId: String) = answer(usersId, messageId, authId, false)

    /**
     * Card, company and news taps open their pages through the shared goto helpers, each given
     * "聊天".
     */
    override fun onClickCard(usersId: String, userType: String) = gotoHomepage(this, "聊天", usersId, userType)

    override fun onClickCompany(company: Company) = gotoCompanyWebViewer(this, "聊天", company)

    override fun onClickNews(news: NewsVO) = gotoNewsDetail(this, "聊天", news)
}
