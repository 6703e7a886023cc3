/*
 * Models a notification message and builds it from JSON. deserialize passes the msg_type code and
 * raw body to IMBody.parser to get a typed body. It then reads the shared fields through
 * InnerMessage with the Gson context and combines both into a Message.
 */
package cn.lanvavik.app.data.dto.message

import android.util.Log
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Description: 通知的消息对象
 */
data class Message<T : IMBody>(
    @SerializedName("id")
    var id: String,

    @SerializedName(value = "f_id")
    var fromId: String,

    @SerializedName(value = "f_nickname", alternate = ["nickname", "realname"])
    var fromName: String,

    @SerializedName("f_user_type")
    var fromType: String,

    @SerializedName("t_id")
    var toId: String,

    @SerializedName("un_read")
    var unread: Int,

    @SerializedName("created_at")
    var createTime: Long,

    @SerializedName("notification_type")
    var source: Int,

    var body: T
) {
    /**
     * Codes for the "notification_type" value stored in source.
     */
    companion object {
        /**
         * These are the values that source may hold. Codes 5–10, 13, 14 and 17–19 have no named
         * constant here.
         */
        val SOURCE_SYSTEM = 0
        val SOURCE_AT = 1
        val SOURCE_REPLY = 2
        val SOURCE_LIKE = 3
        val SOURCE_UNLIKE = 4
        val SOURCE_MY_FOLLOW = 11
        val SOURCE_FOLLOW_ME = 12
        val SOURCE_MY_INVITE = 15
        val SOURCE_INVITE_ME = 16
        val SOURCE_IM = 20

        /**
         * Has the same field mapping as Message, but with no body and with nullable sender and
         * recipient fields. This lets Gson read the common fields without knowing the body type.
         */
        data class InnerMessage(
            @SerializedName("id")
            var id: String,

            @SerializedName(value = "f_id")
            var fromId: String?,

            @SerializedName(value = "f_nickname", alternate = ["nickname", "realname"])
            var fromName: String?,

            @SerializedName("f_user_type")
            var fromType: String?,

            @SerializedName("t_id")
            var toId: String?,

            @SerializedName("un_read")
            var unread: Int,

            @SerializedName("created_at")
            var createTime: Long,

            @SerializedName("notification_type")
            var source: Int
        )

        fun deserialize(
            json: JsonElement,
            context: JsonDeserializationContext
        ): Message<IMBody>? {
            try {
                val obj = json.asJsonObject

                // If msg_type is absent, get returns null, so asInt throws and the catch below
                // returns null.
                val type = obj.get("msg_type").asInt
                val body = obj.get("body")
                val bodyType = IMBody.parser(type, body)

                // The same JSON is read a second time. The body member has no field in
                // InnerMessage, so it is skipped.
                val common = context.deserialize<InnerMessage>(json, InnerMessage::class.java)

                // A missing sender, sender type or recipient becomes an empty string, because
                // Message holds these as non-null.
                return Message(
                    common.id,
                    common.fromId ?: "",
                    common.fromName ?: "",
                    common.fromType ?: "",
                    common.toId ?: "",
                    common.unread,
                    common.createTime,
                    common.source,
                    bodyType
                )
            } catch (e: Exception) {
                // Any failure, including a non-object element or a parser error, is logged and
                // becomes null instead of being thrown.
                Log.e("[Message]", "Message.deserialize() error", e)
                return null
            }
        }
    }
}
