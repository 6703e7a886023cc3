package cn.lanvavik.app.data.service.api

/**
 * 版本号
 */
data class Version(
        val version: String,
        val useRemoteResource: Boolean,
        val url: String
)
