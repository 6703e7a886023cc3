package cn.lanvavik.app.data.dto.video

enum class VideoType { LIVE, COMPANY, COLUMN }

data class ColumnVideo(val id: String, val title: String)

data class CompanyVideo(val id: String, val title: String)

/** A video to play: its title and stream address. */
data class Video(val id: String, val title: String, val url: String)
