// Stand-in for the JPush push SDK (not served). No push server exists: the lifecycle calls do
// nothing, and setting an alias answers with the time-out code 6002, as an unreachable server would.
package cn.jpush.android.api

import android.content.Context
import android.os.Handler
import android.os.Looper

interface TagAliasCallback {
    fun gotResult(code: Int, alias: String?, tags: Set<String>?)
}

object JPushInterface {
    const val ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION"
    const val ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED"
    const val ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED"
    const val ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED"
    const val ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.RICHPUSH_CALLBACK"
    const val ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION"
    const val EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE"
    const val EXTRA_TITLE = "cn.jpush.android.TITLE"
    const val EXTRA_MESSAGE = "cn.jpush.android.MESSAGE"
    const val EXTRA_EXTRA = "cn.jpush.android.EXTRA"
    const val EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID"

    private const val TIME_OUT = 6002

    fun init(context: Context) {}
    fun setDebugMode(debug: Boolean) {}
    fun resumePush(context: Context) {}
    fun stopPush(context: Context) {}
    fun onResume(context: Context) {}
    fun onPause(context: Context) {}

    /** Answers [callback] on the main thread with the time-out code: there is no server to register with. */
    fun setAliasAndTags(context: Context, alias: String?, tags: Set<String>?, callback: TagAliasCallback) {
        Handler(Looper.getMainLooper()).post { callback.gotResult(TIME_OUT, alias, tags) }
    }
}
