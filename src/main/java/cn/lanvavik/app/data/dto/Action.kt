package cn.lanvavik.app.data.dto

import com.google.gson.annotations.SerializedName

/**
 * A square notice: who did what to the user's post; ids are the notices it stands for.
 */
data class Action(
        val users: List<User>?,
        val action: String,
        val content: String,
        @SerializedName("created_at") val createTime: Long,
        val avatar: String?,
        val ids: List<String>
)
