/*
 * Represents one chat peer in the conversation list, with Gson mapping the snake_case JSON keys
 * onto the fields. The raw last message is kept as a JsonElement. getLastMessageText parses it
 * with IMBody.parser by msg_type, caches the result in a private field, and maps the body's
 * concrete type to a one-line preview. Card, news and company previews compare userId with toId to
 * choose "you sent" or "they sent" wording.
 */
package cn.lanvavik.app.data.dto

import cn.lanvavik.app.data.dto.message.AuthBody
import cn.lanvavik.app.data.dto.message.CardBody
import cn.lanvavik.app.data.dto.message.CompanyBody
import cn.lanvavik.app.data.dto.message.IMBody
import cn.lanvavik.app.data.dto.message.ImageBody
import cn.lanvavik.app.data.dto.message.NewsBody
import cn.lanvavik.app.data.dto.message.TextBody

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

data class IMContacts(
    @SerializedName("f_id") var fromId: String,
    @SerializedName("t_id") var toId: String,

    @SerializedName("f_user_type") var fromUserType: String,
    @SerializedName("t_user_type") var toUserType: String,

    @SerializedName("nickname") var name: String ="",
    @SerializedName("avatar") var portrait: String ="",

    @SerializedName("un_read_count") var unreadCount: Int,
    @SerializedName("created_at") var lastMessageTime: Long,
    @SerializedName("msg_type") var type: Int,
    @SerializedName("body") var lastMessage: JsonElement,

    @SerializedName("is_identified") var isIdentified: Boolean = false,
    @SerializedName("user_id") var userId: String = ""
){
    // Parsed once from lastMessage on first use
    private var lastMessageIMBody:IMBody? = null
    /**
     * Text bodies are returned as they are. Images get a fixed placeholder, and any unmatched or
     * null body gives "-".
     */
    fun getLastMessageText(contacts: IMContacts):String{
        // A null parser result is not cached, so the parse runs again on every call until it
        // returns a body.
        if(lastMessageIMBody==null){
            lastMessageIMBody = IMBody.parser(type, lastMessage)
        }
        return when(lastMessageIMBody){
            is TextBody -> (lastMessageIMBody as TextBody).text
            is ImageBody -> "[图片]"
            is CardBody ->{
                // The ids are compared as integers, so "07" and "7" count as equal, and a
                // non-numeric id makes toInt throw NumberFormatException. Equal ids select the
                // "you sent" wording.
                if (contacts.userId.toInt() == contacts.toId.toInt()) {
                    "你给对方发送一条“${(lastMessageIMBody as CardBody).nickname}”的名片"
                } else {
                    "对方给你发来一条“${(lastMessageIMBody as CardBody).nickname}”的名片"
                }
            }
            is AuthBody -> "申请认证成为“${(lastMessageIMBody as AuthBody).title}”"
            is NewsBody -> {
                if (contacts.userId.toInt() == contacts.toId.toInt()) {
                    "你给对方发送一条咨询"
                } else {
                    "对方给你发来一条咨询"
                }
            }
            is CompanyBody -> {
                if (contacts.userId.toInt() == contacts.toId.toInt()) {
                    "你给对方发送一条公司信息"
                } else {
                    "对方给你发来一条公司信息"
                }
            }
            else -> "-"
        }
    }

}
