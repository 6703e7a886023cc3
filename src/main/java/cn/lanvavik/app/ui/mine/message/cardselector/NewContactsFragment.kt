/*
 * Lists users from usersApi.listFollowUser for the logged-in user and returns the tapped one as
 * the activity's RESULT_OK data. MessageSingleActivity reads that result as the card to send.
 */
package cn.lanvavik.app.ui.mine.message.cardselector

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import cn.lanvavik.app.R
import cn.lanvavik.app.common.LiveneeqFragment
import cn.lanvavik.app.data.dto.User
import cn.lanvavik.app.data.model.UserModel
import cn.lanvavik.app.data.service.NetworkService
import cn.lanvavik.app.data.service.unwrap
import cn.nekocode.kotgo.component.rx.bindLifecycle
import cn.nekocode.kotgo.component.rx.onUI
import kotlinx.android.synthetic.main.fragment_message_actions.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

/**
 * The card picker: the users the logged-in user follows; a tap returns that user ("id", "userFrom").
 */
class NewContactsFragment : LiveneeqFragment() {
    override val layoutId = R.layout.fragment_message_actions

    private val users = arrayListOf<User>()

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        returnButton.onClick { activity.finish() }
        titleText.text = "选择名片"
        val adapter = NewContactsAdapter(users)
        // Leaving through returnButton finishes without a result, which the caller treats as
        // nothing picked.
        adapter.onItemClick {
            activity.setResult(Activity.RESULT_OK, Intent().putExtra("id", it.id).putExtra("userFrom", it.userFrom))
            activity.finish()
        }
        rvDatas.layoutManager = LinearLayoutManager(activity)
        rvDatas.adapter = adapter
        // Requires a logged-in user; the !! throws otherwise.
        val me = UserModel.getUser()!!
        // Only this one request is made; no further pages are loaded.
        unwrap(NetworkService.usersApi.listFollowUser(me.id, "investor", 1, "investor", 100)).bindLifecycle(activity).onUI().subscribe({
            // Results are added to the same list the adapter holds, then the adapter is told.
            users.addAll(it.users)
            adapter.notifyDataSetChanged()
        }, { activity.toast("服务器错误") })
    }
}
