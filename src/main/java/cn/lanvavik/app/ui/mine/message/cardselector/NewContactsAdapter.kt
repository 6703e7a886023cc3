/*
 * Shows a fixed list of User records as item_relation_follow rows, each with an avatar, name,
 * description and auth badge, and with the follow button hidden. The adapter keeps the first
 * parent context it sees. Row taps go to a single callback set through onItemClick, which may be
 * left unset.
 */
package cn.lanvavik.app.ui.mine.message.cardselector

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import cn.lanvavik.app.R
import cn.lanvavik.app.data.dto.User
import cn.lanvavik.app.util.ImageUtils

import kotlinx.android.synthetic.main.item_relation_follow.view.*

import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick

class NewContactsAdapter(val list: List<User> = arrayListOf()) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var context: Context? = null

    /**
     * Returns null when the parent is null. Otherwise the row is inflated without attaching,
     * because RecyclerView attaches rows itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder ? = parent?.run {
        if (this@NewContactsAdapter.context == null) this@NewContactsAdapter.context = parent.context
        parent.context.layoutInflater.inflate(R.layout.item_relation_follow, parent, false).run {
            ItemViewHolder(this)
        }
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        if (holder is ItemViewHolder) holder.setData(list[position])
    }

    inner class ItemViewHolder(view: View) :RecyclerView.ViewHolder(view) {

        fun setData(user: User) {
            ImageUtils.getImage(itemView.avatarIV,user.avatar)
            // realname is shown whenever it is non-null and non-empty; otherwise nickname is
            // shown.
            if (user.realname.isNullOrEmpty()) {
                itemView.nameTV.text = user.nickname
            } else {
                itemView.nameTV.text = user.realname
            }
            // A null or empty abstract falls back to the fixed placeholder text.
            if (user.`abstract`.isNullOrEmpty()) {
                itemView.describeTV.text = "暂无描述"
            } else {
                itemView.describeTV.text = user.`abstract`
            }
            itemView.followBtn.visibility = View.GONE
            itemView.avatarIV.setIsAuth(user.isIdentified())
            itemView.onClick {
                itemClick?.invoke(user)
            }
        }
    }

    /**
     * Stays null until onItemClick is called; the safe call makes taps before that do nothing.
     */
    private var itemClick: ((User) -> Unit)? = null
    fun onItemClick(itemClick: (User) -> Unit) {
        this.itemClick = itemClick
    }

}
