/*
 * Lists users from the square, either suggested friends or connections, depending on the "type"
 * extra. One request fills the shared list, and NewContactsAdapter shows it. A tap opens that
 * user's homepage.
 */
package cn.lanvavik.app.ui.square.friend

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import cn.lanvavik.app.R
import cn.lanvavik.app.common.LiveneeqActivity
import cn.lanvavik.app.data.dto.User
import cn.lanvavik.app.data.service.NetworkService
import cn.lanvavik.app.data.service.unwrap
import cn.lanvavik.app.ui.gotoHomepage
import cn.lanvavik.app.ui.mine.message.cardselector.NewContactsAdapter
import cn.nekocode.kotgo.component.rx.bindLifecycle
import cn.nekocode.kotgo.component.rx.onUI

import kotlinx.android.synthetic.main.fragment_message_actions.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

/**
 * The square's suggested friends (TYPE_FRIEND) or second-degree connections (TYPE_CONNECTION); a
 * user opens the homepage.
 */
class UserListActivity : LiveneeqActivity() {
    companion object {
        const val TYPE_FRIEND = "friend"
        const val TYPE_CONNECTION = "connection"
    }

    /**
     * This is the list the adapter was given, so rows appear only after it is filled and
     * notifyDataSetChanged runs.
     */
    val list = arrayListOf<User>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_message_actions)
        // Any other value, or a missing extra, gives the connections screen.
        val friend = intent.getStringExtra("type") == TYPE_FRIEND
        returnButton.text = "广场"
        returnButton.onClick { finish() }
        titleText.text = if (friend) "找朋友" else "人脉"

        val adapter = NewContactsAdapter(list)
        // The current title is passed as the homepage's return label.
        adapter.onItemClick { gotoHomepage(this, titleText.text.toString(), it.id, it.userFrom) }
        rvDatas.layoutManager = LinearLayoutManager(this)
        rvDatas.adapter = adapter

        val api = NetworkService.squareApi
        (if (friend) unwrap(api.listWillFriend()).map { it.users } else unwrap(api.listConnection()))
                .bindLifecycle(this).onUI()
                .subscribe({ list.addAll(it); adapter.notifyDataSetChanged() }, { toast("加载失败") })
    }
}
