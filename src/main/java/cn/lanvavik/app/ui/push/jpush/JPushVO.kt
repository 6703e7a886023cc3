package cn.lanvavik.app.ui.push.jpush

import com.google.gson.annotations.SerializedName

/**
 * The extra JSON of a custom push: its JPushType and its data.
 */
data class JPushVO(
        val type: Int,
        @SerializedName("data") val dataVO: DataVO
)
