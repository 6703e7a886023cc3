/*
 * Top-level helpers that each build an Anko intent carrying the given extras and start the target
 * screen from the given context. Several helpers forward to another one or reuse the same activity
 * with a different extra. Anko's intentFor accepts only value types it knows, such as strings,
 * numbers, Serializable and Parcelable; any other type throws when the intent is built.
 */
package cn.lanvavik.app.ui

import android.content.Context
import android.content.Intent
import cn.lanvavik.app.data.dto.Category
import cn.lanvavik.app.data.dto.Company
import cn.lanvavik.app.data.dto.StockList
import cn.lanvavik.app.data.dto.search.SearchResultType
import cn.lanvavik.app.data.dto.video.VideoType
import cn.lanvavik.app.ui.data.viewer.DataViewerActivity
import cn.lanvavik.app.ui.data.web.WebViewerActivity
import cn.lanvavik.app.ui.finance.author.AuthorActivity
import cn.lanvavik.app.ui.finance.author.AuthorCompaniesActivity
import cn.lanvavik.app.ui.finance.detail.NewsDetailActivity
import cn.lanvavik.app.ui.finance.detail.NewsVO
import cn.lanvavik.app.ui.main.MainActivity
import cn.lanvavik.app.ui.main.finance.NewsListActivity
import cn.lanvavik.app.ui.mine.auth.company.add.AuthCompanyActivity
import cn.lanvavik.app.ui.mine.message.single.MessageSingleActivity
import cn.lanvavik.app.ui.mine.message.vo.IMUser
import cn.lanvavik.app.ui.search.SearchActivity
import cn.lanvavik.app.ui.square.company.SquareCompanyListActivity
import cn.lanvavik.app.ui.square.friend.UserListActivity
import cn.lanvavik.app.ui.square.homepage.HomepageActivity
import cn.lanvavik.app.ui.square.investor.search.SearchInvestorActivity
import cn.lanvavik.app.ui.videoplay.VideoActivity
import cn.lanvavik.app.ui.videoplay.VideoVO
import org.jetbrains.anko.intentFor

/*
 * Where each screen leads. "from" is the label of the back button on the opened screen.
 */

private fun Context.go(intent: Intent) = startActivity(intent)

/**
 * Starts the main screen with no extras.
 */
fun gotoMain(ctx: Context) = ctx.go(ctx.intentFor<MainActivity>())

fun gotoWebViewer(ctx: Context, from: String, url: String) =
        ctx.go(ctx.intentFor<WebViewerActivity>("from" to from, "url" to url))

/**
 * url is the literal "COM" instead of an address, and the Company goes as a Parcelable extra
 * beside it.
 */
fun gotoCompanyWebViewer(ctx: Context, from: String, company: Company) =
        ctx.go(ctx.intentFor<WebViewerActivity>("from" to from, "url" to "COM", "company" to company))

/**
 * url is the literal "NEWS", and the article id goes as a separate id extra.
 */
fun gotoNewsWebViewer(ctx: Context, from: String, newsId: String) =
        ctx.go(ctx.intentFor<WebViewerActivity>("from" to from, "url" to "NEWS", "id" to newsId))

/**
 * The NewsVO goes in whole as the newsVO extra, so it must be a type intentFor accepts.
 */
fun gotoNewsDetail(ctx: Context, from: String, news: NewsVO) =
        ctx.go(ctx.intentFor<NewsDetailActivity>("from" to from, "newsVO" to news))

fun gotoFinanceNewsList(ctx: Context, category: Category) =
        ctx.go(ctx.intentFor<NewsListActivity>("category" to category))

fun gotoAuthor(ctx: Context, from: String, authorId: String) =
        ctx.go(ctx.intentFor<AuthorActivity>("from" to from, "authorId" to authorId))

/**
 * Opens the same author screen as gotoAuthor.
 */
fun gotoPaper(ctx: Context, from: String, authorId: String) = gotoAuthor(ctx, from, authorId)

fun gotoNewsCom(ctx: Context, from: String, authorId: String) =
        ctx.go(ctx.intentFor<AuthorCompaniesActivity>("from" to from, "authorId" to authorId))

/**
 * A null userFrom becomes "User", so the userFrom extra is never null.
 */
fun gotoHomepage(ctx: Context, from: String, userId: String, userFrom: String?) =
        ctx.go(ctx.intentFor<HomepageActivity>("from" to from, "userId" to userId, "userFrom" to (userFrom ?: "User")))

fun gotoMessageSingle(ctx: Context, other: IMUser) =
        ctx.go(ctx.intentFor<MessageSingleActivity>("user" to other))

/**
 * Maps each VideoType onto VideoVO.Type one to one. The when is used as a value and must be
 * exhaustive, so adding a VideoType fails to compile until it is mapped here.
 */
fun gotoVideo(ctx: Context, videoId: String, type: VideoType) =
        ctx.go(ctx.intentFor<VideoActivity>("videoType" to when (type) {
            VideoType.LIVE -> VideoVO.Type.LIVE
            VideoType.COMPANY -> VideoVO.Type.COMPANY
            VideoType.COLUMN -> VideoVO.Type.COLUMN
        }, "videoId" to videoId))

/**
 * from is an Int here, unlike the String label the other helpers pass.
 */
fun gotoAuthCompany(ctx: Context, from: Int, companyId: String, companyName: String) =
        ctx.go(ctx.intentFor<AuthCompanyActivity>("from" to from, "companyId" to companyId, "companyName" to companyName))

/** Without a type the viewer opens on the list of all data modules. */
fun gotoDataViewer(ctx: Context, from: String, type: StockList.TYPE? = null) =
        ctx.go(ctx.intentFor<DataViewerActivity>("from" to from, "type" to type?.name))

/**
 * Forwards with the type left null.
 */
fun gotoDataModuleCustom(ctx: Context, from: String) = gotoDataViewer(ctx, from)

/**
 * Opens the search screen limited to companies by passing TYPE_ONLY_COMPANY as the type extra.
 */
fun gotoStockSelector(ctx: Context, from: String) =
        ctx.go(ctx.intentFor<SearchActivity>("from" to from, "type" to SearchResultType.TYPE_ONLY_COMPANY))

fun gotoSquareCompanyList(ctx: Context) = ctx.go(ctx.intentFor<SquareCompanyListActivity>())

fun gotoFindInvestor(ctx: Context) = ctx.go(ctx.intentFor<SearchInvestorActivity>())

/**
 * The friend and connection lists share UserListActivity and differ only by the type extra.
 */
fun gotoFriend(ctx: Context) = ctx.go(ctx.intentFor<UserListActivity>("type" to UserListActivity.TYPE_FRIEND))

fun gotoConnection(ctx: Context) = ctx.go(ctx.intentFor<UserListActivity>("type" to UserListActivity.TYPE_CONNECTION))
