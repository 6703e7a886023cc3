/*
 * Shows the companies of list in a RecyclerView and adds one footer row while hasMore is true.
 * hasMore is declared by LoadingMore.LoadingMoreAdapter and is set from outside. The owner fills
 * list, notifies the adapter, and sets onItemClick to receive taps.
 */
package cn.lanvavik.app.ui.mine.auth.input

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import cn.lanvavik.app.R
import cn.lanvavik.app.data.dto.InvestCom
import cn.lanvavik.app.util.LoadingMore
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick

/**
 * The companies found for the typed name, and the loading row after them while more pages wait.
 */
class CompanyListAdapter(val list: MutableList<InvestCom>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), LoadingMore.LoadingMoreAdapter {

    override var hasMore = false

    var onItemClick: ((InvestCom) -> Unit)? = null

    /**
     * With 3 companies and hasMore true, the count is 4 and position 3 is the footer.
     */
    override fun getItemCount() = list.size + if (hasMore) 1 else 0

    /**
     * The footer always sits at index list.size, which is only asked for while hasMore adds that
     * row.
     */
    override fun getItemViewType(position: Int) = if (position == list.size) TYPE_LOADMORE else TYPE_ITEM

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == TYPE_LOADMORE) R.layout.view_footer_loadingmore else R.layout.item_search_result_company
        // Both layouts are inflated the same way; the item layout's root must be a TextView,
        // because onBindViewHolder casts to it.
        return object : RecyclerView.ViewHolder(parent!!.context.layoutInflater.inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // The footer row needs no binding.
        if (position == list.size) return
        val com = list[position]
        (holder!!.itemView as TextView).text = "${com.name}  ${com.code}"
        // onItemClick is read at tap time, so a listener set after binding still works; with none
        // set a tap does nothing.
        holder.itemView.onClick { onItemClick?.invoke(com) }
    }

    companion object {
        const val TYPE_ITEM = 0
        const val TYPE_LOADMORE = 1
    }
}
