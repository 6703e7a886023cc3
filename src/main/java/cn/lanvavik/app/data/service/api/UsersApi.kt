/*
 * Declares the Retrofit endpoints for accounts and identity: phone registration, username and
 * WeChat login, SMS codes, profile and password changes, following and fans, investor and company
 * identification, message settings and administrator invites. Each method only describes a
 * request; Retrofit generates the implementation, and every call yields an rx.Observable of
 * ResponseWrapper around the decoded result. Form bodies use bracketed names such as user[phone],
 * and list arguments such as investment_case[] are sent as one repeated field per element.
 * Retrofit drops null @Field and @Query arguments from the request, so the nullable update methods
 * send only the values the caller supplies.
 */
package cn.lanvavik.app.data.service.api

import cn.lanvavik.app.data.dto.AuthCom
import cn.lanvavik.app.data.dto.AuthInvestor
import cn.lanvavik.app.data.dto.InvestArea
import cn.lanvavik.app.data.dto.MessageSetting
import cn.lanvavik.app.data.dto.User
import cn.lanvavik.app.data.model.UserModel
import cn.lanvavik.app.data.service.ResponseWrapper
import okhttp3.RequestBody
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import rx.Observable

interface UsersApi {
    /**
     * 通过手机号注册
     */
    @FormUrlEncoded
    @POST("users/register")
    fun register(
            @Field("user[phone]") phone: String,
            @Field("user[password]") pwd: String,
            @Field("user[sms_code]") smsCode: String
    ): Observable<ResponseWrapper<User>>


    /**
     * 通过用户名称登录
     */
    @FormUrlEncoded
    @POST("sessions")
    fun login(
            @Field("user[username]") phone: String,
            @Field("user[password]") pwd: String
    ): Observable<ResponseWrapper<User>>

    /**
     * 通过微信登录
     */
    @FormUrlEncoded
    @POST("users/weixin-login")
    fun wechatLogin(
            @Field("code") code: String,
            @Field("from") from: String
    ): Observable<ResponseWrapper<User>>

    /**
     * 获取用户信息
     */
    @GET("users/info/{id}")
    fun userInfo(
            @Path("id") id: String,
            @Query("user_from") userType: String
    ): Observable<ResponseWrapper<User>>

    /**
     * 获取验证码
     */
    @GET("users/sms-code/send")
    fun getSmsCode(
            @Query("phone") phone: String,
            @Query("type") type: String
    ): Observable<ResponseWrapper<String>>

    /**
     * 注销
     */
    @DELETE("sessions")
    fun logout(): Observable<ResponseWrapper<String>>

    /**
     * 上传头像
     */
    @Multipart
    @POST("users/avatar")
    fun uploadAvatar(@Part("user[avatar]\"; filename=\"avatar.jpg") file: RequestBody):
            Observable<ResponseWrapper<String>>

    @Multipart
    @POST("users/uploader")
    fun uploadImage(@Part("image\"; filename=\"avatar.jpg") file: RequestBody):
            Observable<ResponseWrapper<UserModel.ImageField>>

    /**
     * 修改用户信息
     */
    @FormUrlEncoded
    @PUT("users/update")
    fun modifyProfile(
            @Field("user[province]") province: String?,
            @Field("user[city]") city: String?,
            @Field("user[address]") address: String?
    ): Observable<ResponseWrapper<String>>

    /**
     * 修改用户信息
     */
    @FormUrlEncoded
    @PUT("users/update")
    fun modifyProfile(
            @Field("user[avatar]") avatar: String?,
            @Field("user[realname]") realname: String?,
            @Field("user[gender]") gender: String?,
            @Field("user[company_name]") company: String?,
            @Field("user[position]") position: String?
    ): Observable<ResponseWrapper<String>>

    /**
     * 修改用户信息
     */
    @FormUrlEncoded
    @PUT("users/update")
    fun modifyProfile(
            @Field("user[avatar]") avatar: String?,
            @Field("user[nickname]") nickname: String?,
            @Field("user[realname]") realname: String?,
            @Field("user[gender]") gender: String?,
            @Field("user[abstract]") userAbstract: String?,
            @Field("user[company_name]") companyName: String?,
            @Field("user[position]") position: String?,
            @Field("user[sws]") sws: String?,
            @Field("user[country]") country: String?,
            @Field("user[province]") province: String?,
            @Field("user[city]") city: String?,
            @Field("user[region]") region: String?,// 区
            @Field("user[address]") address: String?
    ): Observable<ResponseWrapper<String>>


    /**
     * 修改密码
     */
    @FormUrlEncoded
    @PUT("users/change-pwd")
    fun resetPwd(
            @Field("user[old_password]") oldPwd: String,//原密码
            @Field("user[new_password]") newPwd: String//新密码
    ): Observable<ResponseWrapper<String>>


    /**
     * 忘记密码
     */
    @FormUrlEncoded
    @POST("users/forget-pwd")
    fun forgetPwd(
            @Field("user[phone]") phone: String,// 手机号
            @Field("user[new_password]") pwd: String,//新密码
            @Field("user[sms_code]") smsCode: String//验证码
    ): Observable<ResponseWrapper<User>>

    /**
     * 修改投资领域
     */
    @FormUrlEncoded
    @PUT("users/update")
    fun modifySWS(
            @Field("user[sws]") sws: String?
    ): Observable<ResponseWrapper<String>>


    /**
     * 验证token是否有效
     */
    @FormUrlEncoded
    @POST("users/check-token")
    fun checkToken(@Field("token") token: String): Observable<ResponseWrapper<String>>

    /**
     * 修改手机号
     */
    @FormUrlEncoded
    @PUT("users/change-phone")
    fun modifyPhone(@Field("user[new_phone]") phone: String, @Field("user[sms_code]") smsCode: String): Observable<ResponseWrapper<String>>


    /**用户数据报告-投资领域,投资类型*/
    @GET("users/data-report")
    fun listReport(@Query("type") type: String,//user/investment_area value
                   @Query("last_id") lastId: Int,
                   @Query("direction") direction: String,
                   @Query("limit") limit: String
    ): Observable<ResponseWrapper<String>>

    /**意见反馈*/
    @FormUrlEncoded
    @POST("feedbacks/send")
    fun feedback(
            @Field("content") content: String
    ): Observable<ResponseWrapper<String>>


    /**关注用户*/
    @FormUrlEncoded
    @POST("users/follow")
    fun follow(
            @Field("id") id: String, //用户或企业ID
            @Field("type") type: String, //用户为 investor 企业为 com
            @Field("code") code: String?
    ): Observable<ResponseWrapper<String>>

    /**取消关注用户*/
    @DELETE("users/follow")
    fun unFollow(
            @Query("id") id: String, //用户或企业ID
            @Query("type") type: String//用户为 investor 企业为 com
    ): Observable<ResponseWrapper<String>>


    /**删除用户的粉丝*/
    @FormUrlEncoded
    @PUT("users/remove-follower")
    fun removeFans(
            @Field("uid") id: String//用户ID
    ): Observable<ResponseWrapper<String>>

    /**获取用户粉丝列表*/
    @GET("users/follows-me")
    fun listFans(
            @Query("user_id") userId: String, //用户或企业ID
            @Query("user_from") userType: String,//用户为 investor 企业为 com
            @Query("page") page: Int,
            @Query("per") per: Int
    ): Observable<ResponseWrapper<UserModel.FollowUsersWrapper>>

    /**获取用户的关注人列表*/
    @GET("users/me-follows")
    fun listFollowUser(
            @Query("user_id") userId: String, //用户或企业ID
            @Query("user_from") userType: String,//用户为 investor 企业为 com
            @Query("page") page: Int,
            @Query("type") type: String,//investor
            @Query("per") per: Int
    ): Observable<ResponseWrapper<UserModel.FollowUsersWrapper>>

    /**获取企业的关注人列表*/
    @GET("users/me-follows")
    fun listFollowCom(
            @Query("user_id") userId: String, //用户或企业ID
            @Query("user_from") userType: String,//用户为 investor 企业为 com
            @Query("page") page: Int,
            @Query("type") type: String,//investor
            @Query("per") per: Int
    ): Observable<ResponseWrapper<UserModel.FollowComsWrapper>>

    /**根绝公司名称模糊查询*/
    @FormUrlEncoded
    @POST("identification/complete")
    fun autoCompanyName(@Field("name") name: String,
                        @Field("last_id") lastId: String?,
                        @Field("direction") direction: String?,
                        @Field("limit") limit: Int?
    ): Observable<ResponseWrapper<UserModel.SearchCompanyWrapper>>

    /**注册显示分类*/
    @GET("identification/focus-areas")
    fun listArea(): Observable<ResponseWrapper<List<InvestArea>>>


    /**投资人认证*/
    @FormUrlEncoded
    @POST("identification/investor")
    fun authInvestor(
            @Field("card") card: String,
            @Field("focus_areas") areas: String,
            @Field("investment_scope") scope: String,
            @Field("investment_case[]") cases: List<String>
    ): Observable<ResponseWrapper<AuthInvestor>>

    /**
     *  修改投资认证
     */
    @FormUrlEncoded
    @POST("identification/investor/update")
    fun modifyInvestor(
            @Field("card") card: String,
            @Field("focus_areas") areas: String,
            @Field("investment_scope") scope: String,
            @Field("investment_case[]") cases: List<String>
    ): Observable<ResponseWrapper<AuthInvestor>>


    /**生成公司认证*/
    @FormUrlEncoded
    @POST("identification/company")
    fun authCompany(
            @Field("card") card: String,
            @Field("realname") name: String,
            @Field("company_name") company: String,
            @Field("company_id") companyId: String,
            @Field("position") position: String
    ): Observable<ResponseWrapper<AuthCom>>


    /**更新公司认证*/
    @FormUrlEncoded
    @POST("identification/company/update/{id}")
    fun modifyAuthCom(
            @Path("id") id: String,
            @Field("card") card: String,
            @Field("realname") name: String,
            @Field("company_name") company: String,
            @Field("company_id") companyId: String,
            @Field("position") position: String
    ): Observable<ResponseWrapper<AuthCom>>

    /**认证列表*/
    @GET("identification/list")
    fun listAuth(): Observable<ResponseWrapper<List<AuthCom>>>


    /**查询投资认证记录*/
    @GET("identification/investor/")
    fun getAuthInvestor(): Observable<ResponseWrapper<AuthInvestor>>

    /**审核他人的认证申请*/
    @FormUrlEncoded
    @POST("identification/pass-other-apply")
    fun authOtherApply(
            @Field("user_id") userId: String,
            @Field("message_id") messageId: String,
            @Field("identification_id") authId: String,
            @Field("do_action") passed: String
    ): Observable<ResponseWrapper<Any>>


    /**
     *系统设置
     */
    @GET("users/get-settings")
    fun getSystemSet(): Observable<ResponseWrapper<MessageSetting>>

    @PUT("users/set-receive-message")
    fun setMessage(
            @Query("value") value: Int//接口参数为 0/1 分别为关/开
    ): Observable<ResponseWrapper<String>>

    /**
     * Both arguments are nullable and Retrofit skips null fields. A caller can therefore invite by
     * phone alone, by email alone, or by both. With both null, the form goes out with neither
     * field. The response is decoded as a String payload, like most of the simple account actions
     * in this interface.
     */
    @FormUrlEncoded
    @POST("identification/invite-administrator")
    fun inviteAdmin(
            @Field("phone") phone: String?,
            @Field("email") email: String?
    ): Observable<ResponseWrapper<String>>

    /**
     * The Kotlin parameter is named companyId, but its value goes out under the identification_id
     * form field, the same field name authOtherApply fills from authId. The argument is
     * non-nullable, so the field is sent on every call, and the body is form-encoded like the
     * other identification posts.
     */
    @FormUrlEncoded
    @POST("identification/apply-administrator")
    fun beAdmin(
            @Field("identification_id") companyId: String
    ): Observable<ResponseWrapper<String>>
}
