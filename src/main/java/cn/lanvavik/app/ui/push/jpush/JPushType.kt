/*
 * Codes for the type field of a push message's JSON payload.
 */
package cn.lanvavik.app.ui.push.jpush

object JPushType {
    val TYPE_CUSTOM = 0
    val TYPE_NEWS = 1
    val TYPE_VIDEO = 2
}
