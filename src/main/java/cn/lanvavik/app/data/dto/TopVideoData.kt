/*
 * Holds the two video lists that Gson reads from JSON, with each SerializedName key mapping to the
 * column or roadshow array.
 */
package cn.lanvavik.app.data.dto

import cn.lanvavik.app.data.dto.video.ColumnVideo
import cn.lanvavik.app.data.dto.video.CompanyVideo
import com.google.gson.annotations.SerializedName

data class TopVideoData(
    @SerializedName("exclusive_column_videos")
    val columnVideos: List<ColumnVideo>,
    @SerializedName("roadshow_videos")
    val companyVideos: List<CompanyVideo>
)
