package cn.lanvavik.app.util

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

/**
 * Calls onLoadMore once the adapter's last row (its loading row) shows while hasMore and not
 * loading, and sets loading until the caller clears it. hasMore is passed on to the list's adapter.
 */
class LoadingMore(private val rv: RecyclerView, private val onLoadMore: () -> Unit) {
    interface LoadingMoreAdapter {
        var hasMore: Boolean
    }

    @set:JvmName("hasMore")
    var hasMore = false
        set(value) {
            field = value
            val a = rv.adapter
            when (a) {
                is LoadingMoreAdapter -> if (a.hasMore != value) a.hasMore = value else return
                is HeaderLoadingMore.HeaderLoadingMoreAdapter -> if (a.hasMore != value) a.hasMore = value else return
                else -> return
            }
            a.notifyDataSetChanged()
        }

    @set:JvmName("loading")
    var loading = false

    init {
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val count = rv.adapter?.itemCount ?: 0
                val last = (rv.layoutManager as? LinearLayoutManager)?.findLastVisibleItemPosition() ?: return
                if (hasMore && !loading && count > 0 && last == count - 1) {
                    loading = true
                    // Posted: onScrolled also runs during layout, where the adapter may not change.
                    rv.post { onLoadMore() }
                }
            }
        })
    }

    fun setHasMore(b: Boolean) { hasMore = b }

    fun setLoading(b: Boolean) { loading = b }
}
