/*
 * Shows a list of News articles in a RecyclerView, with one extra footer row at the end while
 * hasMore is true. getItemCount and getItemViewType both read hasMore, so the footer always sits
 * at index list.size. onCreateViewHolder inflates an article layout or a footer layout based on
 * that type. onBindViewHolder fills only article rows. A tap on a row or on its category button is
 * passed to onItemClick or onClickCategory, which callers assign.
 */
package cn.lanvavik.app.ui.finance.detail

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.lanvavik.app.R
import cn.lanvavik.app.data.dto.News
import cn.lanvavik.app.util.ImageUtils
import cn.lanvavik.app.util.LoadingMore
import cn.lanvavik.app.util.TimeUtils
import cn.lanvavik.app.widget.textview.BoundTextView

import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick

class ArticleAdapter(private var list: List<News>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), LoadingMore.LoadingMoreAdapter {
    override var hasMore: Boolean = false

    object Type {
        val TYPE_ITEM = 1
        val TYPE_LOADMORE = 2
    }

    var onItemClick: ((News) -> Unit)? = null

    var onClickCategory: ((News) -> Unit)? = null

    var context: Context? = null

    override fun getItemViewType(position: Int): Int =
            when {
                // With 10 items and hasMore set, the count is 11 and position 10 becomes the
                // footer. Without hasMore, no position reaches list.size.
                hasMore && position == list.size -> Type.TYPE_LOADMORE
                else -> Type.TYPE_ITEM
            }

    override fun getItemCount(): Int =
            list.size +if (hasMore) 1 else 0

    /**
     * A null parent gives a null holder. Any view type other than the two in Type throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? =
            parent?.let {
                // The context is taken from the first parent seen and kept after that.
                if (context == null) {
                    context = parent.context
                }
                val inflater = parent.context.layoutInflater
                when (viewType) {
                    Type.TYPE_ITEM -> WebViewHolder(inflater.inflate(R.layout.item_author_news_article, parent, false))
                    Type.TYPE_LOADMORE -> LoadingMoreViewHolder(inflater.inflate(R.layout.view_footer_loadingmore, parent, false))
                    else -> throw UnsupportedOperationException()
                }
            }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        if (holder is WebViewHolder) {
            // Footer holders need no data. Article types occur only below list.size, so
            // list[position] stays in range.
            holder.bind(list[position])
        }
    }

    private class LoadingMoreViewHolder(view: View) : RecyclerView.ViewHolder(view)

    inner class WebViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(article: News) {
            val contentIV = itemView.findViewById<ImageView>(R.id.contentIV)
            // The image address is handed to ImageUtils along with the fixed values 400 and 240.
            ImageUtils.getImage(contentIV, article.image, 400, 240)
            itemView.findViewById<TextView>(R.id.titleTV).text = article.title
            // A null or empty category name is replaced by a fixed placeholder label.
            itemView.findViewById<BoundTextView>(R.id.categoryBtn).text = article.newsCategoryName.let { if (it.isNullOrEmpty()) "暂无分类" else article.newsCategoryName }
            // createTime is multiplied by 1000 to compare it with currentTimeMillis, so
            // 1,500,000,000 becomes 1,500,000,000,000. The author name is appended after " | ".
            itemView.findViewById<TextView>(R.id.timeTV).text =  TimeUtils.formatNewsTime(System.currentTimeMillis(), article.createTime * 1000) + " | " + article.authName

            // Listeners are reset on every bind, so a recycled view reports the article it
            // currently shows. The callbacks are read only at click time, so setting them after
            // binding still works.
            itemView.onClick { onItemClick?.invoke(article) }

            itemView.findViewById<BoundTextView>(R.id.categoryBtn).onClick { onClickCategory?.invoke(article) }
        }
    }
}
