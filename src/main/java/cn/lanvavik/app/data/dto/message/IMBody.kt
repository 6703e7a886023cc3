package cn.lanvavik.app.data.dto.message

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParseException

/**
 * The body of a chat message; msg_type tells which one it is.
 */
interface IMBody {
    companion object {
        const val TYPE_TEXT = 1
        const val TYPE_IMAGE = 2
        const val TYPE_CARD = 3
        const val TYPE_AUTH = 4
        const val TYPE_NEWS = 5
        const val TYPE_COMPANY = 6

        private val gson = Gson()

        /**
         * Reads the body of the given type; an unknown type gives NoBody, a body that does not
         * read throws.
         */
        fun parser(type: Int, body: JsonElement?): IMBody {
            val cls = when (type) {
                TYPE_TEXT -> TextBody::class.java
                TYPE_IMAGE -> ImageBody::class.java
                TYPE_CARD -> CardBody::class.java
                TYPE_AUTH -> AuthBody::class.java
                TYPE_NEWS -> NewsBody::class.java
                TYPE_COMPANY -> CompanyBody::class.java
                else -> return NoBody()
            }
            return gson.fromJson(body, cls) ?: throw JsonParseException("no body for type $type")
        }
    }
}
