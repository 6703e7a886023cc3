/*
 * Shows one news article in a WebView, with an author profile header laid over the page that
 * slides up as the page scrolls. onCreate runs setUpView, which reads the NewsVO extra, loads the
 * page and builds the share dialog. It then runs setUpEvent, which wires clicks, the
 * WebViewClient, the scroll callback and a bus subscription, and finally loadData, which asks
 * NewsDetailPresenter for the author. Presenter results come back through the ViewInterface
 * callbacks. The author field they share with the click handlers stays null until onSucc runs.
 */
package cn.lanvavik.app.ui.finance.detail

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.nekocode.kotgo.component.rx.bus
import cn.nekocode.kotgo.component.rx.onUI
import cn.lanvavik.app.AppConfig
import cn.lanvavik.app.R
import cn.lanvavik.app.common.LiveneeqActivity
import cn.lanvavik.app.data.DataLayer
import cn.lanvavik.app.data.dto.Author
import cn.lanvavik.app.data.dto.Category
import cn.lanvavik.app.data.dto.News
import cn.lanvavik.app.data.dto.User
import cn.lanvavik.app.data.model.UserModel
import cn.lanvavik.app.event.UserEvent
import cn.lanvavik.app.ui.gotoAuthor
import cn.lanvavik.app.ui.gotoFinanceNewsList
import cn.lanvavik.app.ui.gotoMessageSingle
import cn.lanvavik.app.ui.gotoNewsCom
import cn.lanvavik.app.ui.gotoNewsDetail
import cn.lanvavik.app.ui.gotoPaper
import cn.lanvavik.app.ui.data.web.JsApi
import cn.lanvavik.app.ui.mine.message.vo.IMUser
import cn.lanvavik.app.ui.share.ShareDialog
import cn.lanvavik.app.ui.share.ShareUtil
import cn.lanvavik.app.util.ImageUtils
import cn.lanvavik.app.util.TimeUtils
import cn.lanvavik.app.widget.ObservableWebView
import cn.lanvavik.app.widget.textview.BoundTextView

import kotlinx.android.synthetic.main.fragment_news_detail.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk15.listeners.onClick
import org.jetbrains.anko.toast

class NewsDetailActivity : LiveneeqActivity(), NewsDetailPresenter.ViewInterface {
    companion object {
        /**
         * Given to the share dialog as its request code and matched in onActivityResult, which
         * hands the returned Intent back to that dialog.
         */
        const val REQUEST_SHARE = 0x9C
    }

    var presenter = NewsDetailPresenter(this)
    /**
     * Header height in dp; it limits the header's translation through dip() and sets the page's
     * CSS top margin in px.
     */
    val headerHeight = 75
    var newsId: String = ""
    var authorId: String = ""
    var banner: String = ""
    var title: String = ""
    var isSelf = false
    var isWithoutAuthor = false
    val HOST: String = AppConfig.HYBRID_HOST
    var author: Author? = null
    /**
     * Running translation applied to the header; it goes negative as the page scrolls down.
     */
    var totalY: Int = 0
    /**
     * Lowest allowed translation, the negative pixel height of the header, so the header moves up
     * by at most its own height.
     */
    var maxOffset: Int = 0
    var page: Int = 0
    var user: User? = null
    var dialog: ShareDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_news_detail)
        setUpView()
        setUpEvent()
        loadData()
    }

    private fun setUpView() {
        returnButton.text = intent.getStringExtra("from")
        // The this@ qualifiers are needed because NewsVO has its own authorId and title, which
        // would otherwise shadow the activity's fields.
        intent.getParcelableExtra<NewsVO>("newsVO").apply {
            newsId = id
            this@NewsDetailActivity.authorId = authorId ?: ""
            banner = imageUrl ?: ""
            this@NewsDetailActivity.title = title
        }
        // Must run after authorId is copied from the extra above.
        isSelf = presenter.isMySelf(authorId)
        // With no author id, no header is shown, scrolling is not tracked and no author request is
        // made.
        if (authorId.isEmpty()) {
            isWithoutAuthor = true
        }
        maxOffset = -dip(headerHeight)
        titleText.text = "报道"
        if (isSelf) {
            messageBtn.visibility = View.GONE
            followBtn.visibility = View.GONE
        }

        //set webView
        webView.settings.apply {
            javaScriptEnabled = true
            allowFileAccessFromFileURLs = true
            allowUniversalAccessFromFileURLs = true
        }
        // getUserInfo below builds the JsApi.UserInfo from the cached profile.
        webView.addJavascriptInterface(JsApi(this), "App")
        if (newsId.isNotEmpty()) {
            // The id is URL-encoded, and "&isDev=true" is appended only when DataLayer.isDev() is
            // true.
            webView.loadUrl(HOST + "/news.html?id=${Uri.encode(newsId)}" + (if (DataLayer.isDev()) "&isDev=true" else ""))
        } else {
            toast("参数错误,请稍后再试")
        }
        // Until the profile arrives, user is null and every field from getUserInfo is null.
        onUI(UserModel.myProfile) { user = it }

        shareBtn.visibility = View.VISIBLE
        // Built once from the title, id and banner read above, so it has to come after the NewsVO
        // block.
        dialog = ShareDialog(this, title, newsId, banner)
        dialog?.requestCode = REQUEST_SHARE
        shareBtn.onClick { ShareUtil.showDialog(this@NewsDetailActivity, dialog, headerView) }
    }

    private fun setUpEvent() {
        returnButton.onClick { finish() }
        titleText.onClick { webView.scrollTo(0, 0) }
        webView.webViewClient = object : WebViewClient() {
            // Returning true keeps the WebView from navigating to any link tapped inside the page.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return true
            }

            // The page and header are revealed only once loading finishes. With an author, the
            // body is pushed down by the header height so the article starts below the overlay.
            override fun onPageFinished(view: WebView, url: String?) {
                if (!isWithoutAuthor) {
                    webView.loadUrl("javascript:document.body.style.marginTop =\"${headerHeight}px\"; void 0")
                    profileLayout.visibility = View.VISIBLE
                }
                webView.visibility = View.VISIBLE
            }
        }
        if (!isWithoutAuthor) {
            webView.setOnScrollChangedCallback(object : ObservableWebView.OnScrollChangedCallback {
                override fun onScroll(x: Int, y: Int, oldX: Int, oldY: Int) {
                    // totalY drops by each scroll delta. Scrolling from 0 to 40 gives -40, so the
                    // header moves 40px up. On a 2x screen maxOffset is -150, so scrolling to 200
                    // gives -200, which is clamped to -150 when applied. totalY itself is not
                    // clamped, so the header comes back only once the page scrolls back above 150.
                    totalY = totalY - y + oldY
                    var needToScroll = totalY
                    if (maxOffset > totalY) {
                        needToScroll = maxOffset
                    }
                    profileLayout.translationY = needToScroll.toFloat()
                }
            })
        }

        // Collapses the expanded header; onBackPressed repeats these same steps.
        emptyBtn.onClick {
            moreLayout.visibility = View.GONE
            emailTV.visibility = View.GONE
            moreBtn.visibility = View.VISIBLE
            divider.visibility = View.VISIBLE
            if (!isSelf) {
                followBtn.visibility = View.GONE
            }
        }
        // Tapping the header expands it, and the follow button appears only on other people's
        // profiles.
        profileLayout.onClick {
            moreLayout.visibility = View.VISIBLE
            emailTV.visibility = View.VISIBLE
            moreBtn.visibility = View.GONE
            divider.visibility = View.GONE
            if (!isSelf) {
                followBtn.visibility = View.VISIBLE
            }
        }

        avatarIV.onClick { gotoAuthor(this@NewsDetailActivity, "报道", authorId) }
        allPaperBtn.onClick { gotoPaper(this@NewsDetailActivity, "报道", authorId) }
        allReadBtn.onClick {
            gotoPaper(this@NewsDetailActivity, "报道", authorId)
        }
        comBtn.onClick {
            gotoNewsCom(this@NewsDetailActivity, "报道", authorId)
        }
        // Toggles on the current isMeFollow; nothing happens until the author has loaded.
        followBtn.onClick {
            if (author != null) {
                if (author!!.isMeFollow) {
                    presenter.unfollowUser(author!!.id)
                } else {
                    presenter.followPerson(author!!.id)
                }
            }
        }

        messageBtn.onClick {
            if (author != null) {
                gotoMessageSingle(this@NewsDetailActivity, IMUser(author!!.id, author!!.realname, author!!.avatar, "User", author!!.isIdentified))
            }
        }

        // Keeps the follow button in step when a UserEvent carries this same author; while author
        // is null the id is compared against "-1".
        bus {
            subscribe(UserEvent::class.java) {
                if (it.code == UserEvent.EventCode.CODE_MODIFY_AUTHOR) {
                    val me = it.data as Author
                    if (me.id == (author?.id ?: "-1")) {
                        author?.isMeFollow = me.isMeFollow
                        if (me.isMeFollow) {
                            followBtn.isSelected = true
                            followBtn.text = "已订阅"
                        } else {
                            followBtn.isSelected = false
                            followBtn.text = "订阅"
                        }
                    }
                }
            }
        }
    }

    private fun loadData() {
        if (authorId.isNotEmpty()) {
            // The result arrives in onSucc or onFail.
            presenter.authorInfo(authorId, 1)
        }
    }

    /**
     * Each field is copied from the cached user and is null while the profile has not loaded.
     */
    fun getUserInfo(): JsApi.UserInfo {
        return JsApi.UserInfo().apply {
            id = user?.id
            token = user?.token
            name = user?.nickname
            realname = user?.realname
            avatarUrl = user?.avatar
            position = user?.position
            companyName = user?.companyName
            userFrom = user?.userFrom
        }
    }

    /**
     * Adds one fixed 92dp row per News to lastPaperLayout without clearing it, so calling it again
     * appends duplicates.
     */
    private fun fillLastPager(list: List<News>) {
        for (item in list) {
            val view = LayoutInflater.from(this).inflate(R.layout.item_author_news_article, null)
            val titleTV = view.findViewById(R.id.titleTV) as TextView
            val categoryBtn = view.findViewById(R.id.categoryBtn) as BoundTextView
            val timeTV = view.findViewById(R.id.timeTV) as TextView
            val contentIV = view.findViewById(R.id.contentIV) as ImageView
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip(92))

            ImageUtils.getImage(contentIV, item.image)
            titleTV.text = item.title
            // A null or empty category name is replaced by placeholder text.
            categoryBtn.text = if (item.newsCategoryName.isNullOrEmpty()) "暂无分类" else item.newsCategoryName
            // createTime is multiplied by 1000, converting seconds to the milliseconds that
            // System.currentTimeMillis() uses.
            timeTV.text = TimeUtils.formatNewsTime(System.currentTimeMillis(), item.createTime * 1000) + " | ${item.authName}"
            view.onClick { gotoNewsDetail(this@NewsDetailActivity, "报道", NewsVO.convert(item)) }
            categoryBtn.onClick { gotoFinanceNewsList(this@NewsDetailActivity, Category(item.newsCategoryId, item.newsCategoryName)) }
            lastPaperLayout.addView(view, layoutParams)
        }
    }

    /**
     * The author is stored first because the click handlers and the follow callbacks read it.
     */
    private fun updateView(newAuthor: Author) {
        author = newAuthor
        ImageUtils.getAvatar(avatarIV, author!!.avatar)
        nameTV.text = author!!.realname
        positionTV.text = author!!.position
        emailTV.text = author!!.email
        allPaperCount.text = author!!.allArticles
        allReadCount.text = author!!.viewCount
        comCount.text = author!!.comCount
        fillLastPager(author!!.articlesList)
        avatarIV.setIsAuth(author!!.isIdentified)
        if (author!!.isMeFollow) {
            followBtn.isSelected = true
            followBtn.text = "已订阅"
        } else {
            followBtn.isSelected = false
            followBtn.text = "订阅"
        }
    }

    override fun onSucc(result: Author) = updateView(result)

    /**
     * Disables the header's actions; the header itself is still shown by onPageFinished whenever
     * an author id exists.
     */
    override fun onFail() {
        moreBtn.isEnabled = false
        messageBtn.isEnabled = false
        followBtn.isEnabled = false
        allPaperBtn.isEnabled = false
        allReadBtn.isEnabled = false
        comBtn.isEnabled = false
    }

    /**
     * Relies on author being set, which followBtn checks before calling the presenter; the event
     * lets other subscribers update their own copies of this author.
     */
    override fun onFollowSucc(id: String) {
        followBtn.isSelected = true
        followBtn.text = "已订阅"
        author!!.isMeFollow = true
        UserEvent.sendSubscribeAuthorEvent(author!!)
    }

    override fun onFollowFail() {

    }

    /**
     * Mirrors onFollowSucc and broadcasts the cleared follow state.
     */
    override fun onUnFollowSucc(id: String) {
        followBtn.isSelected = false
        followBtn.text = "订阅"
        author!!.isMeFollow = false
        UserEvent.sendSubscribeAuthorEvent(author!!)
    }

    override fun onUnFollowFail() {

    }

    override fun showTips(msg: String) {

    }

    /**
     * Back first collapses an expanded header and only finishes the activity when the header is
     * already collapsed.
     */
    override fun onBackPressed() {
        if (moreLayout.visibility == View.VISIBLE) {
            moreLayout.visibility = View.GONE
            emailTV.visibility = View.GONE
            moreBtn.visibility = View.VISIBLE
            divider.visibility = View.VISIBLE
            if (!isSelf) {
                followBtn.visibility = View.GONE
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Only a RESULT_OK result for REQUEST_SHARE is forwarded to the dialog; all other results are
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_SHARE -> {
                    dialog?.shareToTalk(data)
                }
            }
        }
    }
}
