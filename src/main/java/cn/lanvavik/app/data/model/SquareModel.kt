/*
 * Post calls on SquareApi, each unwrapped so that a non-zero code fails as ApiException; the
 * wrapper classes each hold the users list of an answer.
 */
package cn.lanvavik.app.data.model

import cn.lanvavik.app.data.dto.User
import cn.lanvavik.app.data.service.NetworkService
import cn.lanvavik.app.data.service.unwrap

/**
 * The square's posts.
 */
object SquareModel {
    private val api get() = NetworkService.squareApi

    /**
     * limit and isRefresh are passed by name into SquareApi's limit and toRefresh parameters.
     */
    fun listTwitters(orderType: String, lastId: String?, lastHot: String?, limit: String, isRefresh: Boolean) =
            unwrap(api.listTwitters(orderType, lastId, lastHot, limit = limit, toRefresh = isRefresh))

    fun praiseTwitter(id: String) = unwrap(api.praiseTwitter(id))

    fun unPraiseTwitter(id: String) = unwrap(api.unPraiseTwitter(id))

    fun commentOnTwitter(id: String, content: String, parentId: String) = unwrap(api.commentOnTwitter(id, content, parentId))

    fun accuseTwitter(id: String, reason: String) = unwrap(api.accuseTwitter(id, reason))

    fun postTwitter(content: String, parentId: String?) = unwrap(api.postTwitter(content, parentId))

    data class InvestorWrapper(val users: List<User>)

    data class ContactsWrapper(val users: List<User>)

    data class FriendWrapper(val users: List<User>)
}
