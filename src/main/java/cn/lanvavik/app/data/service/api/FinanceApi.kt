package cn.lanvavik.app.data.service.api

import cn.lanvavik.app.data.dto.Author
import cn.lanvavik.app.data.dto.Company
import cn.lanvavik.app.data.dto.News
import cn.lanvavik.app.data.service.ResponseWrapper
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import rx.Observable

/**
 * Finance news and their authors.
 */
interface FinanceApi {
    /** 资讯列表, newest first; a null category lists all */
    @GET("news")
    fun listNews(
            @Query("category_id") categoryId: String?,
            @Query("page") page: Int,
            @Query("per") per: Int
    ): Observable<ResponseWrapper<List<News>>>

    /** 作者信息, with one page of the author's articles */
    @GET("authors/{id}")
    fun authorInfo(
            @Path("id") id: String,
            @Query("page") page: Int,
            @Query("type") type: String,
            @Query("count") count: Int
    ): Observable<ResponseWrapper<Author>>

    /** 作者关注的公司 */
    @GET("authors/{id}/companies")
    fun authorCompanies(@Path("id") id: String): Observable<ResponseWrapper<List<Company>>>

    /** 订阅作者 */
    @POST("authors/{id}/subscribe")
    fun subscribe(@Path("id") id: String): Observable<ResponseWrapper<String>>

    /** 取消订阅 */
    @DELETE("authors/{id}/subscribe")
    fun unSubscribe(@Path("id") id: String): Observable<ResponseWrapper<String>>
}
