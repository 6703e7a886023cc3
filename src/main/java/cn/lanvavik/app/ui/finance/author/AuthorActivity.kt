/*
 * Each request loads one page of an author's profile and articles. Every response rewrites the
 * header fields and replaces or extends the list that ArticleAdapter shows. LoadingMore calls back
 * for page + 1, and its loading flag is cleared on every answer, whether success or failure. page
 * moves only after a successful fetch, so after a failure the next callback asks for the same page
 * again.
 */
package cn.lanvavik.app.ui.finance.author

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import cn.lanvavik.app.R
import cn.lanvavik.app.common.LiveneeqActivity
import cn.lanvavik.app.data.dto.Category
import cn.lanvavik.app.data.dto.News
import cn.lanvavik.app.data.model.FinanceModel
import cn.lanvavik.app.ui.finance.detail.ArticleAdapter
import cn.lanvavik.app.ui.finance.detail.NewsVO
import cn.lanvavik.app.ui.gotoFinanceNewsList
import cn.lanvavik.app.ui.gotoNewsDetail
import cn.lanvavik.app.util.ImageUtils
import cn.lanvavik.app.util.LoadingMore
import cn.nekocode.kotgo.component.rx.bindLifecycle
import cn.nekocode.kotgo.component.rx.onUI
import kotlinx.android.synthetic.main.activity_author.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

/** An author (extra "authorId") and the author's articles, newest first, paged. */
class AuthorActivity : LiveneeqActivity() {
    private val list = arrayListOf<News>()
    private val adapter = ArticleAdapter(list)
    private lateinit var loadingMore: LoadingMore
    /**
     * The last page loaded successfully; it is 1 before the first response.
     */
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_author)
        returnButton.text = intent.getStringExtra("from")
        returnButton.onClick { finish() }
        titleText.text = "作者"
        adapter.onItemClick = { gotoNewsDetail(this, "作者", NewsVO.convert(it)) }
        adapter.onClickCategory = { gotoFinanceNewsList(this, Category(it.newsCategoryId, it.newsCategoryName)) }
        rvDatas.layoutManager = LinearLayoutManager(this)
        rvDatas.adapter = adapter
        loadingMore = LoadingMore(rvDatas) { load(page + 1) }
        load(1)
    }

    /**
     * Page 1 is the first load and replaces the list; any other page appends to it. The header is
     * rewritten from each response, whatever the page.
     */
    private fun load(p: Int) {
        FinanceModel.authorInfo(intent.getStringExtra("authorId") ?: "", p, "new", 20).onUI().bindLifecycle(this).subscribe({
            ImageUtils.getAvatar(avatarIV, it.avatar)
            avatarIV.setIsAuth(it.isIdentified)
            nameTV.text = it.realname
            positionTV.text = it.position
            countTV.text = "文章 ${it.allArticles} · 阅读 ${it.viewCount} · 公司 ${it.comCount}"
            if (p == 1) list.clear()
            list.addAll(it.articlesList)
            page = p
            // A page shorter than the page size of 20 is taken as the last one. For example, 20
            // items keep paging on, while 13 stop it. A final page of exactly 20 costs one more
            // request, which comes back short.
            loadingMore.hasMore = it.articlesList.size >= 20
            loadingMore.loading = false
            adapter.notifyDataSetChanged()
        }, {
            loadingMore.loading = false
            toast("获取失败,请稍后再试!")
        })
    }
}
