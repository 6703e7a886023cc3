/*
 * Shows search results as one row per User, and while hasMore is true it adds one footer row after
 * the last user. The fragment owns and changes the list, so it must notify this adapter after each
 * change. A tap on a row passes that row's user to onItemClick.
 */
package cn.lanvavik.app.ui.square.investor.search

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.lanvavik.app.R
import cn.lanvavik.app.data.dto.User
import cn.lanvavik.app.util.LoadingMore

import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick

class SearchInvestorAdapter(val list: List<User>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), LoadingMore.LoadingMoreAdapter {

    var context: Context? = null

    override var hasMore: Boolean = false

    var onItemClick: ((user: User) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        if (parent == null) return null

        if (context == null) context = parent.context
        val inflater = parent.context.layoutInflater

        when (viewType) {
            Type.TYPE_ITEM -> {
                val view = inflater.inflate(R.layout.item_search_result_company, parent, false)
                return ItemViewHolder(view)
            }
            Type.TYPE_LOADMORE -> {
                val view = inflater.inflate(R.layout.view_footer_loadingmore, parent, false)
                return LoadingMoreViewHolder(view)
            }
            else -> {
                throw UnsupportedOperationException()
            }
        }
    }

    /**
     * Only user rows are bound. The footer has no data, so position list.size never indexes the
     * list.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        when (holder) {
            is ItemViewHolder -> holder.bind(list[position])
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The footer is always the last position. For example, with 20 users and hasMore true,
        // positions 0 to 19 are users and position 20 is the footer.
        return if (hasMore && position == list.size) {
            Type.TYPE_LOADMORE
        } else {
            Type.TYPE_ITEM
        }
    }

    override fun getItemCount(): Int {
        return list.size + when (hasMore) {
            true -> 1
            false -> 0
        }
    }

    object Type {
        val TYPE_ITEM = 1
        val TYPE_LOADMORE = 2
    }

    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(user: User) {
            // Uses realname unless it is null or blank, and otherwise falls back to nickname.
            var title = if (user.realname?.isBlank() == false) {
                user.realname
            } else {
                user.nickname
            }
            // The suffix is added when either field is non-blank, and the two are joined with no
            // separator. For example, realname "Li", companyName "A" and a null position give "Li
            // - A".
            if (!(user.companyName.isNullOrBlank() && user.position.isNullOrBlank())) {
                title += " - ${user.companyName.orEmpty()}${user.position.orEmpty()}"
            }
            itemView.findViewById<TextView>(R.id.companyTitle).text = title
            itemView.onClick { onItemClick?.invoke(user) }
        }
    }

    private inner class LoadingMoreViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
