/*
 * Shows the conversations with one fixed row on top. The list is reloaded from
 * messageApi.listContacts on every resume and on every IMMessageEvent. The adapter shifts
 * positions by one: position 0 has no contact and opens MessageActionsActivity, and the other rows
 * open a chat through gotoMessageSingle. When started with MessageListActivity.EXTRA_USERS_ID, the
 * first successful load also opens the chat with that user.
 */
package cn.lanvavik.app.ui.mine.message

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import cn.lanvavik.app.R
import cn.lanvavik.app.common.LiveneeqFragment
import cn.lanvavik.app.data.dto.IMContacts
import cn.lanvavik.app.data.service.NetworkService
import cn.lanvavik.app.data.service.unwrap
import cn.lanvavik.app.event.IMMessageEvent
import cn.lanvavik.app.ui.gotoMessageSingle
import cn.lanvavik.app.ui.mine.message.vo.IMUser
import cn.lanvavik.app.ui.push.UnreadMessages
import cn.lanvavik.app.util.ImageUtils
import cn.nekocode.kotgo.component.rx.bindLifecycle
import cn.nekocode.kotgo.component.rx.bus
import cn.nekocode.kotgo.component.rx.onUI
import kotlinx.android.synthetic.main.fragment_message_actions.*
import kotlinx.android.synthetic.main.item_relation_follow.view.*
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

/**
 * The conversations: first the square notices, then one row per contact (user_id names the contact).
 */
class MessageListFragment : LiveneeqFragment() {
    override val layoutId = R.layout.fragment_message_actions

    private val contacts = arrayListOf<IMContacts>()
    /**
     * Used once: cleared after the first successful load, so later reloads do not open the chat
     * again.
     */
    private var usersId: String? = null

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        usersId = arguments?.getString(MessageListActivity.EXTRA_USERS_ID)
        returnButton.onClick { activity.finish() }
        titleText.text = "消息"
        rvDatas.layoutManager = LinearLayoutManager(activity)
        rvDatas.adapter = Adapter()
        // The event only starts a reload; its content is not read.
        activity.bus { subscribe(IMMessageEvent::class.java) { load() } }
    }

    override fun onResume() {
        super.onResume()
        load()
    }

    private fun load() {
        // The request is bound to the activity's lifecycle and answered on the UI thread, because
        // the callback touches views.
        unwrap(NetworkService.messageApi.listContacts()).bindLifecycle(activity).onUI().subscribe({
            // Each load replaces the whole list.
            contacts.clear()
            contacts.addAll(it)
            rvDatas.adapter.notifyDataSetChanged()
            // Without a pending id the load ends here.
            val id = usersId ?: return@subscribe
            usersId = null
            // If the id is not among the contacts, an IMUser is built from the id alone, with no
            // name, type "User" and not identified.
            gotoMessageSingle(activity, contacts.firstOrNull { it.userId == id }?.let { imUser(it) } ?: IMUser(id, null, "", "User", false))
        }, { activity.toast("服务器错误") })
    }

    private fun imUser(c: IMContacts) =
            IMUser(c.userId, c.name, c.portrait.orEmpty(), if (c.fromId == c.userId) c.fromUserType else c.toUserType, c.isIdentified)

    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        // One row more than the contacts, for the fixed top row.
        override fun getItemCount() = contacts.size + 1

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int) =
                object : RecyclerView.ViewHolder(activity.layoutInflater.inflate(R.layout.item_relation_follow, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val v = holder.itemView
            // At position 0 getOrNull(-1) gives null, which marks the fixed row for every field
            // below.
            val c = contacts.getOrNull(position - 1)
            // The fixed row takes its unread count from UnreadMessages.
            val unread = c?.unreadCount ?: UnreadMessages.count("")
            v.nameTV.text = c?.name ?: "智投圈"
            v.describeTV.text = c?.getLastMessageText(c) ?: "赞、评论和提到你的"
            v.followBtn.text = "$unread"
            // The badge hides when the count is zero or less.
            v.followBtn.visibility = if (unread > 0) View.VISIBLE else View.GONE
            ImageUtils.getAvatar(v.avatarIV, c?.portrait)
            v.avatarIV.setIsAuth(c?.isIdentified ?: false)
            v.onClick {
                if (c == null) startActivity(Intent(activity, MessageActionsActivity::class.java)) else gotoMessageSingle(activity, imUser(c))
            }
        }
    }
}
