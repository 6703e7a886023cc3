package cn.lanvavik.app.ui.push.jpush

import com.google.gson.annotations.SerializedName

/**
 * Defaults apply only when the JSON omits the field; a missing video_type reads as 2 and a missing
 * video_cat_id as 1, which the receiver maps to a company video.
 */
data class DataVO(
        var id: String,// 资讯Id
        var title: String?, // 标题
        var banner: String?, // 封面图片
        @SerializedName("user_id")
        var authorId: String?, // 作者ID
        @SerializedName("video_type")
        var videoType: Int = 2 , // 视频类型，1为直播
        @SerializedName("video_cat_id")
        var videoCatId: Int = 1, // 视频分类ID，1公司业务
        @SerializedName("user_from")
        var userFrom: String = "User" // 用户来源
)
