package cn.lanvavik.app.data.model

import cn.lanvavik.app.data.dto.message.IMBody
import cn.lanvavik.app.data.service.NetworkService
import cn.lanvavik.app.data.service.unwrap

/**
 * Sends a company, a user's card or an article to another user as a chat message; the server
 * fills in the rest of the card from the id.
 */
object ShareModel {
    private fun send(toId: String, toUserFrom: String, type: Int, body: Map<String, String?>) =
            unwrap(NetworkService.messageApi.send(toId, toUserFrom, type, NetworkService.gson.toJson(body)))

    fun shareCompanyToTalk(toId: String, toUserFrom: String, companyId: String) =
            send(toId, toUserFrom, IMBody.TYPE_COMPANY, mapOf("id" to companyId))

    fun shareUserCardToTalk(toId: String, toUserFrom: String, cardUserId: String, cardUserFrom: String?) =
            send(toId, toUserFrom, IMBody.TYPE_CARD, mapOf("user_id" to cardUserId, "user_from" to cardUserFrom))

    fun shareArticleToTalk(toId: String, toUserFrom: String, articleId: String) =
            send(toId, toUserFrom, IMBody.TYPE_NEWS, mapOf("id" to articleId))
}
