/*
 * Loads news in pages of 20 from FinanceModel into the NewsAdapter's own list, filtered by the
 * category argument when one is given. LoadingMore asks for the next page, and each response
 * clears its loading flag and sets whether more pages remain. The fragment is also the adapter's
 * item listener. It sends video items to the video screen and other items to the news detail, and
 * both kinds of category tap open a list for that category.
 */
package cn.lanvavik.app.ui.main.finance

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import cn.lanvavik.app.R
import cn.lanvavik.app.common.LiveneeqFragment
import cn.lanvavik.app.data.dto.Category
import cn.lanvavik.app.data.dto.News
import cn.lanvavik.app.data.dto.video.VideoType
import cn.lanvavik.app.data.model.FinanceModel
import cn.lanvavik.app.ui.finance.detail.NewsVO
import cn.lanvavik.app.ui.gotoFinanceNewsList
import cn.lanvavik.app.ui.gotoNewsDetail
import cn.lanvavik.app.ui.gotoVideo
import cn.lanvavik.app.util.LoadingMore
import cn.nekocode.kotgo.component.rx.bindLifecycle
import cn.nekocode.kotgo.component.rx.onUI
import kotlinx.android.synthetic.main.fragment_message_actions.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

/**
 * The news list: all news (the 财经 tab) or, with the argument "category", that category's news.
 */
class NewsListFragment : LiveneeqFragment(), NewsAdapter.ItemListener {
    override val layoutId = R.layout.fragment_message_actions
    private val adapter = NewsAdapter(this)
    private lateinit var loadingMore: LoadingMore
    private var category: Category? = null
    private var page = 1

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The category is read first, because the title, the return button and every request
        // depend on it.
        category = arguments?.getParcelable("category")
        titleText.text = category?.name ?: "财经"
        // Inside the main tab there is nothing to go back to, so the button is hidden.
        if (category == null) returnButton.visibility = View.GONE
        returnButton.onClick { activity.finish() }
        rvDatas.layoutManager = LinearLayoutManager(activity)
        rvDatas.adapter = adapter
        // The callback uses page, which moves only after a success, so a failed page is requested
        // again.
        loadingMore = LoadingMore(rvDatas) { load(page + 1) }
        load(1)
    }

    private fun load(p: Int) {
        // A null category id is passed when loading all news.
        FinanceModel.listNews(category?.id, p, 20).onUI().bindLifecycle(activity).subscribe({
            // Page 1 replaces the list; later pages append to it.
            if (p == 1) adapter.list.clear()
            adapter.list.addAll(it)
            page = p
            // Fewer than 20 items ends paging; exactly 20 allows one more request.
            loadingMore.hasMore = it.size >= 20
            loadingMore.loading = false
            adapter.notifyDataSetChanged()
        }, {
            loadingMore.loading = false
            activity.toast("获取失败,请稍后再试!")
        })
    }

    /**
     * Jumps to the top without animation.
     */
    fun scrollToTop() = rvDatas.scrollToPosition(0)

    /**
     * The detail screen receives the current title as its back label.
     */
    override fun onClickItem(data: News) =
            if (data.type == News.Companion.NewsType.video) gotoVideo(activity, data.id, VideoType.COMPANY)
            else gotoNewsDetail(activity, titleText.text.toString(), NewsVO.convert(data))

    override fun onClickItemNewsCategory(category: Category) = gotoFinanceNewsList(activity, category)

    override fun onClickItemVideoCategory(category: Category) = gotoFinanceNewsList(activity, category)
}
