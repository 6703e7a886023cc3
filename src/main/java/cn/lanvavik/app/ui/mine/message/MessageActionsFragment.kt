/*
 * Fragment that lists actions and marks them read once they are shown. It attaches
 * MessageActionsAdapter to the RecyclerView, wires the back button, and then asks the presenter
 * for all actions. The presenter answers through refreshActions or onError. On each refresh the
 * adapter list is replaced and the ids of every action are sent back through presenter.markRead.
 */
package cn.lanvavik.app.ui.mine.message

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import cn.lanvavik.app.R
import cn.lanvavik.app.common.LiveneeqFragment
import cn.lanvavik.app.data.dto.Action
import cn.lanvavik.app.ui.push.UnreadMessages

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class MessageActionsFragment : LiveneeqFragment(), MessageActionsPresenter.ViewInterface {

    override val layoutId = R.layout.fragment_message_actions

    /**
     * Created with this fragment as its view, so results come back through the ViewInterface
     * methods below.
     */
    val presenter = MessageActionsPresenter(this)
    val adapter = MessageActionsAdapter()

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The RecyclerView gets its layout manager and adapter before the request is made.
        setUpView()
        setUpEvent()
        presenter.getAllActions()
    }

    private fun setUpEvent() {
        view.findViewById<TextView>(R.id.returnButton).onClick {
            activity.finish()
        }
    }

    private fun setUpView() {
        view.findViewById<TextView>(R.id.returnButton).text = "消息"
        view.findViewById<TextView>(R.id.titleText).text = "智投圈"
        view.findViewById<RecyclerView>(R.id.rvDatas).layoutManager = LinearLayoutManager(activity)
        view.findViewById<RecyclerView>(R.id.rvDatas).adapter = adapter
    }

    override fun refreshActions(actions: List<Action>) {
        adapter.list.clear()
        adapter.list.addAll(actions)
        adapter.notifyDataSetChanged()

        // Each action can carry several ids. They are all collected into one list so a single
        // markRead call covers every shown action.
        val ids = arrayListOf<String>()
        for (action in actions) {
            ids.addAll(action.ids)
        }
        presenter.markRead(ids)
        UnreadMessages.remove("")
    }

    override fun onError(message: String, throwable: Throwable) {
        activity.toast(message)
    }
}
