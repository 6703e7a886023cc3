/*
 * Declares the Retrofit endpoints behind the social square: member lists and search, contact
 * upload and friend discovery, a posts feed with like, unlike, comment, report and publish, and
 * investment sections with their companies. Retrofit builds the implementation from the
 * annotations, so each method only describes a request and returns an rx.Observable of
 * ResponseWrapper around the decoded DTO. Default argument values apply only at Kotlin call sites,
 * which fill them in before the generated proxy is reached. Retrofit leaves nullable @Query and
 * @Field arguments out of the request when they are null, and lastId, lastHot and parentId rely on
 * that.
 */
package cn.lanvavik.app.data.service.api

import cn.lanvavik.app.data.dto.Category
import cn.lanvavik.app.data.dto.Direction
import cn.lanvavik.app.data.dto.SectionsCompany
import cn.lanvavik.app.data.dto.Twitter
import cn.lanvavik.app.data.dto.User
import cn.lanvavik.app.data.model.SquareModel
import cn.lanvavik.app.data.service.ResponseWrapper
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import rx.Observable

/**
 * Two paging styles sit side by side. The member lists and listCompanyBySectionId take a page
 * number plus a size, named per_page for members and per for companies. listTwitters and
 * listCategoryBySection instead take a last_id cursor plus a direction. listInvestorFollow,
 * listInvestor and searchInvestor all hit orgs/0/members-for-twitter: the first two differ only in
 * get_data (followed versus all), and the search sends q with no get_data. commentOnTwitter and
 * accuseTwitter are POSTs that carry their text in the query string rather than in a form body.
 */
interface SquareApi {
    /**
     * 获取关注列表
     */
    @GET("orgs/0/members-for-twitter")
    fun listInvestorFollow(
            @Query("page") page: Int,
            @Query("get_data") type: String = "followed",
            @Query("per_page") per_page: Int = 20,
            @Query("all_user") all_user: Boolean = false
    ): Observable<ResponseWrapper<SquareModel.InvestorWrapper>>
    /**
     * 获取用户列表
     */
    @GET("orgs/0/members-for-twitter")
    fun listInvestor(
            @Query("page") page: Int,
            @Query("get_data") type: String = "all",
            @Query("per_page") per_page: Int = 20,
            @Query("all_user") all_user: Boolean = false
    ): Observable<ResponseWrapper<SquareModel.InvestorWrapper>>
    /**
     * 搜索投资人
     */
    @GET("orgs/0/members-for-twitter")
    fun searchInvestor(
            @Query("q") name: String,
            @Query("page") page: Int,
            @Query("per_page") per_page: Int = 20,
            @Query("all_user") all_user: Boolean = false
    ): Observable<ResponseWrapper<SquareModel.InvestorWrapper>>


    /**
     * 上传通讯录
     */
    @FormUrlEncoded
    @POST("contacts/friends-list")
    fun uploadContacts(@Field("address[]") address: List<String>): Observable<ResponseWrapper<SquareModel.ContactsWrapper>>

    /**
     * Takes no arguments and sends no query or body. It shares the contacts/ prefix with
     * uploadContacts, whose address[] list Retrofit expands into one repeated form field per
     * element.
     */
    @GET("contacts/discover-friends")
    fun listWillFriend(): Observable<ResponseWrapper<SquareModel.FriendWrapper>>

    /**
     * 邀请好友
     */
    @FormUrlEncoded
    @POST("contacts/invite-friend")
    fun inviteFriend(@Field("phone") phone: String): Observable<ResponseWrapper<String>>

    /**
     * 人脉图
     */
    @GET("contacts/planar-connection")
    fun listConnection(): Observable<ResponseWrapper<List<User>>>

    /**
     * 拉去动态列表
     */
    @GET("twitters")
    fun listTwitters(
            @Query("order_type") orderType: String = "new",
            @Query("last_id") lastId: String?,
            @Query("last_hot") lastHot: String?,
            @Query("direction") direction: String = "old",
            @Query("limit") limit: String,
            @Query("pull_down") toRefresh: Boolean = true
    ): Observable<ResponseWrapper<Twitter.Companion.TwitterData>>

    /**
     * 点赞（喜欢）-
     */
    @POST("twitters/{twitterId}/like")
    fun praiseTwitter(@Path("twitterId") twitterId: String): Observable<ResponseWrapper<Unit>>

    /**
     * 取消点赞（取消喜欢）-
     */
    @DELETE("twitters/{twitterId}/unlike")
    fun unPraiseTwitter(@Path("twitterId") twitterId: String): Observable<ResponseWrapper<Unit>>

    /**
     * 评论-
     */
    @POST("twitters/{twitterId}/twitter_comments")
    fun commentOnTwitter(
            @Path("twitterId") twitterId: String,
            @Query("twitter_comment[content]") content: String,
            @Query("twitter_comment[parent_id]") parentId: String
    ): Observable<ResponseWrapper<Twitter>>

    /**
     * 举报-
     */
    @POST("twitters/{twitterId}/accuse")
    fun accuseTwitter(
            @Path("twitterId") twitterId: String,
            @Query("twitter_accusation[reason]") reason: String
    ): Observable<ResponseWrapper<Unit>>

    /**
     * 发表动态-
     */
    @FormUrlEncoded
    @POST("twitters")
    fun postTwitter(
            @Field("twitter[content]") content: String,
            @Field("twitter[parent_id]") parentId: String? = null
    ): Observable<ResponseWrapper<Twitter>>

    /**
     * 列出投资领域的分类信息
     */
    @GET("sections")
    fun listCategoryBySection(
            @Query("last_id") lastId: String,
            @Query("direction") direction: Direction
    )
            : Observable<ResponseWrapper<Category.Companion.PageData>>

    /**
     * 根据投资领域分类查询相关的公司数据
     */
    @GET("sections/{sectionId}/companies-for-twitter")
    fun listCompanyBySectionId(
            @Path("sectionId") sectionId: String,
            @Query("q") key: String,
            @Query("page") page: Int,
            @Query("per") pageSize: Int
    )
            : Observable<ResponseWrapper<SectionsCompany.Companion.PageData>>
}
