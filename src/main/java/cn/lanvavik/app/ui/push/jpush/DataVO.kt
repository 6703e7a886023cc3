package cn.lanvavik.app.ui.push.jpush

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Gson builds it through the no-argument constructor and the
 * defaults hold for fields the JSON omits: a missing video_type reads as 2 and a missing
 * video_cat_id as 1, which the receiver maps to a company video.
 */
data class DataVO(
        var id: String = "",// 资讯Id
        var title: String? = null, // 标题
        var banner: String? = null, // 封面图片
        @SerializedName("user_id")
        var authorId: String? = null, // 作者ID
        @SerializedName("video_type")
        var videoType: Int = 2 , // 视频类型，1为直播
        @SerializedName("video_cat_id")
        var videoCatId: Int = 1, // 视频分类ID，1公司业务
        @SerializedName("user_from")
        var userFrom: String = "User" // 用户来源
)
