/*
 * Retrofit interface for the watch list, market data, company search and video; each answer
 * arrives in the ResponseWrapper that unwrap opens.
 */
package cn.lanvavik.app.data.service.api

import cn.lanvavik.app.data.dto.Company
import cn.lanvavik.app.data.dto.DataHome
import cn.lanvavik.app.data.dto.Stock
import cn.lanvavik.app.data.dto.StockList
import cn.lanvavik.app.data.dto.video.Video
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
 * Watch list, market data, company search and videos.
 */
interface StockApi {
    /** 自选股 */
    @GET("optional-stocks")
    fun listOptional(): Observable<ResponseWrapper<List<Stock>>>

    @FormUrlEncoded
    @POST("optional-stocks")
    fun addOptional(@Field("company_ids[]") companyIds: List<String>): Observable<ResponseWrapper<String>>

    @DELETE("optional-stocks/{id}")
    fun removeOptional(@Path("id") companyId: String): Observable<ResponseWrapper<String>>

    /** 三板指数 */
    @GET("data/home")
    fun dataHome(): Observable<ResponseWrapper<DataHome>>

    /** 数据表, type is a StockList.TYPE name */
    @GET("data/stocks")
    fun stockList(@Query("type") type: String): Observable<ResponseWrapper<StockList>>

    /** 搜索公司: name, code or pinyin; each result carries its pinyin */
    @GET("companies/search")
    fun searchCompany(@Query("q") q: String): Observable<ResponseWrapper<List<SearchCompany>>>

    /** 视频 */
    @GET("videos/{id}")
    fun video(@Path("id") id: String, @Query("type") type: Int): Observable<ResponseWrapper<Video>>

    /**
     * Gson fills one of these per search result; the pinyin sits beside the company, not inside
     * it.
     */
    data class SearchCompany(val company: Company, val pinyin: String)
}
