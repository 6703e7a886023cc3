/*
 * An article as the backend sends it; Gson maps the snake_case keys onto the fields named in
 * @SerializedName.
 */
package cn.lanvavik.app.data.dto

import com.google.gson.annotations.SerializedName

/**
 * A finance article; createTime is in seconds.
 */
data class News(
        val id: String,
        val title: String,
        @SerializedName("auth_id") val authId: String?,
        @SerializedName("auth_name") val authName: String?,
        val image: String?,
        @SerializedName("category_id") val newsCategoryId: String?,
        @SerializedName("category_name") val newsCategoryName: String?,
        @SerializedName("created_at") val createTime: Long,
        val type: NewsType?
) {
    companion object {
        /**
         * The constant names match the JSON values "article" and "video"; Gson leaves type null
         * for any other value.
         */
        enum class NewsType { article, video }
    }
}
