package cn.lanvavik.app.data.service.api

import cn.lanvavik.app.data.dto.Action
import cn.lanvavik.app.data.dto.IMContacts
import cn.lanvavik.app.data.dto.message.IMBody
import cn.lanvavik.app.data.dto.message.Message
import cn.lanvavik.app.data.service.ResponseWrapper
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import rx.Observable

/**
 * Square notices and chat messages of the logged-in user.
 */
interface MessageApi {
    /** 智投圈通知 */
    @GET("actions")
    fun listAllActions(): Observable<ResponseWrapper<List<Action>>>

    @FormUrlEncoded
    @PUT("actions/read")
    fun markRead(@Field("ids[]") ids: List<String>): Observable<ResponseWrapper<String>>

    /** 会话列表 */
    @GET("messages/contacts")
    fun listContacts(): Observable<ResponseWrapper<List<IMContacts>>>

    /** 与某人的聊天记录, newest first, older than last_id */
    @GET("messages")
    fun listMessages(
            @Query("user_id") userId: String,
            @Query("last_id") lastId: String?,
            @Query("limit") limit: Int
    ): Observable<ResponseWrapper<List<Message<IMBody>>>>

    /** 发送消息; body is the JSON of the IMBody of msg_type (the server completes cards, companies and news from their ids) */
    @FormUrlEncoded
    @POST("messages")
    fun send(
            @Field("to_id") toId: String,
            @Field("to_user_from") toUserFrom: String,
            @Field("msg_type") type: Int,
            @Field("body") body: String
    ): Observable<ResponseWrapper<Message<IMBody>>>

    /** 新消息, received after last_id */
    @GET("messages/new")
    fun newMessages(@Query("last_id") lastId: String?): Observable<ResponseWrapper<List<Message<IMBody>>>>
}
