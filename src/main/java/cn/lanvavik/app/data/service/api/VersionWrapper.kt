package cn.lanvavik.app.data.service.api

/**
 * 版本号
 */
data class VersionWrapper(
        val code: Int,
        val msg: String?,
        val data: Version?
)
