/*
 * Keeps the logged-in user in Hawk under one key and runs the account calls through unwrap.
 * Register, login and WeChat login pass their result through keep. keep stores the user, token
 * included, before push connects. NetworkService reads that token back on every request, so later
 * calls carry it only once a login has emitted. The user getter and myProfile both read Hawk at
 * the time they are called.
 */
package cn.lanvavik.app.data.model

import cn.lanvavik.app.data.dto.Company
import cn.lanvavik.app.data.dto.InvestCom
import cn.lanvavik.app.data.dto.User
import cn.lanvavik.app.data.service.NetworkService
import cn.lanvavik.app.data.service.unwrap
import cn.lanvavik.app.ui.push.jpush.JPushHelper
import com.orhanobut.hawk.Hawk
import okhttp3.MediaType
import okhttp3.RequestBody
import rx.Observable

/**
 * The logged-in user, kept with its token in Hawk, and the account calls.
 */
object UserModel {
    private const val KEY_USER = "user"
    private val api get() = NetworkService.usersApi

    /**
     * The JvmName keeps this property's getter from clashing on the JVM with getUser(), since both
     * would otherwise be named getUser.
     */
    @get:JvmName("currentUser")
    val user: User?
        get() = Hawk.get<User>(KEY_USER)

    fun getUser(): User? = user

    /** Emits the logged-in user, if any. */
    val myProfile: Observable<User>
        get() = Observable.defer { user?.let { Observable.just(it) } ?: Observable.empty() }

    /** Stores the logged-in user and connects push for it. */
    private fun keep(o: Observable<User>): Observable<User> = o.doOnNext { Hawk.put(KEY_USER, it); JPushHelper.connect() }

    fun register(phone: String, pwd: String, smsCode: String) = keep(unwrap(api.register(phone, pwd, smsCode)))

    fun login(phone: String, pwd: String) = keep(unwrap(api.login(phone, pwd)))

    /**
     * Sends JPushHelper.appName along with the WeChat code.
     */
    fun wechatLogin(code: String) = keep(unwrap(api.wechatLogin(code, JPushHelper.appName)))

    fun getSmsCode(phone: String, type: String) = unwrap(api.getSmsCode(phone, type))

    fun userInfo(id: String, userFrom: String) = unwrap(api.userInfo(id, userFrom))

    /** userFrom "Company" follows a company, any other a user */
    fun followUser(id: String, userFrom: String) = unwrap(api.follow(id, followType(userFrom), null))

    fun unFollowUser(id: String, userFrom: String) = unwrap(api.unFollow(id, followType(userFrom)))

    /**
     * The match is exact and case-sensitive; for example, "company" maps to "investor".
     */
    private fun followType(userFrom: String) = if (userFrom == "Company") "com" else "investor"

    fun subscribeAuthor(id: String) = unwrap(NetworkService.financeApi.subscribe(id))

    fun unSubscribeAuthor(id: String) = unwrap(NetworkService.financeApi.unSubscribe(id))

    /**
     * Sends the bytes as a single image/jpeg request body.
     */
    fun uploadImage(bytes: ByteArray): Observable<ImageField> =
            unwrap(api.uploadImage(RequestBody.create(MediaType.parse("image/jpeg"), bytes)))

    data class ImageField(val url: String?)

    data class FollowUsersWrapper(val users: List<User>)

    data class FollowComsWrapper(val companies: List<Company>)

    data class SearchCompanyWrapper(val companies: List<InvestCom>)
}
