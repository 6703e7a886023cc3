/*
 * A RecyclerView adapter that shows a list of News rows and, while hasMore is true, one extra
 * footer row after them. getItemCount adds the footer slot, getItemViewType marks the last
 * position as the footer, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills only news rows. Each news row loads its image with Picasso, shows the title, category and
 * time with the optional author, and sends taps to the ItemListener. The row's type picks the
 * video or news category callback.
 */
package cn.lanvavik.app.ui.main.finance

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.lanvavik.app.R
import cn.lanvavik.app.data.dto.Category
import cn.lanvavik.app.data.dto.News
import cn.lanvavik.app.util.LoadingMore
import cn.lanvavik.app.util.TimeUtils

import com.squareup.picasso.Picasso

import java.util.ArrayList

import kotlinx.android.synthetic.main.item_finance_headlines_news_artical.view.*

import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor

class NewsAdapter(private val listener: ItemListener, val list: ArrayList<News> = arrayListOf()) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
        LoadingMore.LoadingMoreAdapter {

    companion object {
        private const val TYPE_ITEM = 0
        private const val TYPE_LOADING_MORE = 1
    }

    /**
     * Toggling this changes both getItemCount and which position is treated as the footer.
     */
    override var hasMore: Boolean = false
    private var inflate: LayoutInflater? = null

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        if (parent != null) {
            // The inflater comes from the first parent's context and is reused afterwards; if it
            // is still null the method returns null.
            inflate ?: run {
                inflate = parent.context.layoutInflater
                inflate ?: return null
            }
            return when (viewType) {
                // Any view type other than TYPE_ITEM, including TYPE_LOADING_MORE, gets the footer
                // layout.
                TYPE_ITEM -> ItemViewHolder(inflate!!.inflate(R.layout.item_finance_headlines_news_artical, parent, false))
                else -> LoadingMoreViewHolder(inflate!!.inflate(R.layout.view_footer_loadingmore, parent, false))
            }
        }
        return null
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // Footer holders get no data, so list[position] is only read for positions below
        // list.size.
        when (holder) {
            is ItemViewHolder -> holder.setData(this.list[position], listener)
        }
    }

    /**
     * For example, 10 news items with hasMore give 11 rows, and without it 10 rows.
     */
    override fun getItemCount() = list.size + when {
        hasMore -> 1
        else -> 0
    }

    override fun getItemViewType(position: Int) = when {
        // With 10 items and hasMore, itemCount is 11, so position 10 is the footer and positions 0
        // to 9 are news.
        hasMore && position == itemCount - 1 -> TYPE_LOADING_MORE
        else -> TYPE_ITEM
    }

    class ItemViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        fun setData(data: News, listener: ItemListener) {
            with(itemView) {
                ivImage.apply {
                    Picasso.with(context).load(data.image).apply {
                        centerCrop()
                        fit()
                        placeholder(R.drawable.ic_bg_default)
                        error(R.drawable.ic_bg_default)
                    }.into(ivImage)
                }
                tvTitle.text = data.title
                tvCategory.apply {
                    text = data.newsCategoryName
                    textColor = resources.getColor(R.color.blue)
                }
                tvAuthor.text = when {
                    // createTime is multiplied by 1000 before use alongside
                    // System.currentTimeMillis, and the author follows a separator only when it is
                    // non-empty.
                    data.authName.isNullOrEmpty() -> TimeUtils.formatNewsTime(System.currentTimeMillis(), data.createTime * 1000L)
                    else -> "${TimeUtils.formatNewsTime(System.currentTimeMillis(), data.createTime * 1000L)}  |  ${data.authName}"
                }
                // Both branches set the player visibility and the category click handler, so a
                // recycled row does not keep a previous item's icon or callback.
                when (data.type) {
                    News.Companion.NewsType.video -> {
                        layoutPlayer.visibility = View.VISIBLE
                        tvCategory.onClick {
                            listener.onClickItemVideoCategory(Category(data.newsCategoryId, data.newsCategoryName))
                        }
                    }
                    else -> {
                        layoutPlayer.visibility = View.GONE
                        tvCategory.onClick {
                            listener.onClickItemNewsCategory(Category(data.newsCategoryId, data.newsCategoryName))
                        }
                    }
                }
            }
            // A tap anywhere on the row reports the whole item, while the category label has its
            // own handler.
            view.onClick {
                listener.onClickItem(data)
            }
        }
    }

    private inner class LoadingMoreViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun setData(data: News) {

        }
    }

    /**
     * The category callbacks receive a Category built from the item's newsCategoryId and
     * newsCategoryName.
     */
    interface ItemListener {
        fun onClickItem(data: News)
        fun onClickItemNewsCategory(category: Category)
        fun onClickItemVideoCategory(category: Category)
    }
}
