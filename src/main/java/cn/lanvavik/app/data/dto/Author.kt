package cn.lanvavik.app.data.dto

import com.google.gson.annotations.SerializedName

/**
 * A columnist with counts and one page of articles (articlesList).
 */
data class Author(
        val id: String,
        val realname: String,
        val avatar: String,
        val position: String?,
        val email: String?,
        @SerializedName("all_articles") val allArticles: String,
        @SerializedName("view_count") val viewCount: String,
        @SerializedName("com_count") val comCount: String,
        @SerializedName("articles") val articlesList: List<News>,
        @SerializedName("is_identified") val isIdentified: Boolean,
        @SerializedName("is_me_follow") var isMeFollow: Boolean
)
