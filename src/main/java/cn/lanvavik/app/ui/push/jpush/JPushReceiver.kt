/*
 * Handles push SDK broadcasts. Custom messages become local notifications whose tap target depends
 * on the message type, and a tapped SDK notification opens the account screen with the original
 * extras. Every other action is only logged. processCustomMessage parses the JSON extra into
 * JPushVO and builds the target intent, then showNotification wraps that intent in a PendingIntent
 * and posts it.
 */
package cn.lanvavik.app.ui.push.jpush

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.NotificationCompat
import android.util.Log
import cn.jpush.android.api.JPushInterface
import cn.lanvavik.app.R
import cn.lanvavik.app.ui.finance.detail.NewsDetailActivity
import cn.lanvavik.app.ui.finance.detail.NewsVO
import cn.lanvavik.app.ui.main.MainActivity
import cn.lanvavik.app.ui.mine.account.AccountActivity
import cn.lanvavik.app.ui.videoplay.VideoActivity
import cn.lanvavik.app.ui.videoplay.VideoVO
import cn.lanvavik.app.util.log
import com.google.gson.Gson
import com.google.gson.JsonParseException
import org.jetbrains.anko.intentFor
import org.json.JSONException
import org.json.JSONObject

class JPushReceiver  : BroadcastReceiver() {

    /**
     * Prefix for every log line here and the tag for the Log calls in printBundle.
     */
    val TAG = "[推送]"

    override fun onReceive(context: Context, intent: Intent) {
        val bundle = intent.extras
        val action = intent.action

        when (action) {
            JPushInterface.ACTION_REGISTRATION_ID -> //注册成功
                log(TAG + "推送注册成功")

            JPushInterface.ACTION_MESSAGE_RECEIVED -> {
                log(TAG + "接收到自定义消息")
                processCustomMessage(context, bundle)
            }

            JPushInterface.ACTION_NOTIFICATION_RECEIVED -> //通知到达通知栏
                log(TAG + "接收到普通消息")

            JPushInterface.ACTION_NOTIFICATION_OPENED -> //用户点击通知
            {
                log(TAG + "用户点击打开了通知")
                // The whole bundle is forwarded so the opened screen can read the SDK extras;
                // NEW_TASK is needed because a receiver context has no activity task.
                val resultIntent = Intent(context, AccountActivity::class.java)
                resultIntent.putExtras(bundle)
                resultIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                context.startActivity(resultIntent)
            }

            JPushInterface.ACTION_RICHPUSH_CALLBACK ->
                //用户收到到RICH PUSH CALLBACK
                log(TAG + "接收富文本")

            JPushInterface.ACTION_CONNECTION_CHANGE ->
                //连接状态
                log(TAG + "连接状态改变" + intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false))

            else -> log(TAG + "接收到推送下来的通知")
        }
    }

    private fun processCustomMessage(context: Context, bundle: Bundle) {
        val title = bundle.getString(JPushInterface.EXTRA_TITLE)
        val content = bundle.getString(JPushInterface.EXTRA_MESSAGE)

        // The extra field carries the JSON payload parsed into JPushVO; title and message come
        // from the SDK fields and fill the notification text.
        val messageJson = bundle.getString(JPushInterface.EXTRA_EXTRA)

        log(TAG + "消息携带的内容: \n" + messageJson)
        // A missing, empty or malformed extra shows no notification; dataVO is read without a null
        // check for news and video.
        val pushMsg = try { Gson().fromJson(messageJson, JPushVO::class.java) } catch (e: JsonParseException) { null } ?: return
        // 0: 自定义, 1: 资讯, 2: 视频

        when (pushMsg.type) {
            // Type 0 opens the main screen; the ticker joins title and content on two lines, e.g.
            // "Hi\nNew post". A type other than 0, 1 or 2 matches no branch and shows nothing.
            JPushType.TYPE_CUSTOM ->
                showNotification(context, "$title\n$content", title,
                        content, context.intentFor<MainActivity>())

            // Null title, author id or banner become empty strings for NewsVO, and "from" is
            // passed empty.
            JPushType.TYPE_NEWS ->
                showNotification(context, "$title\n$content", title, content,
                        context.intentFor<NewsDetailActivity>(
                            "from" to "",
                            "newsVO" to NewsVO(pushMsg.dataVO.id,pushMsg.dataVO.title ?: "",
                                    pushMsg.dataVO.authorId ?: "",pushMsg.dataVO.banner ?: "")
                        )
                )

            JPushType.TYPE_VIDEO -> {
                // videoType 1 means live whatever the category. videoType 2 with category 1 means
                // company video. Anything else, e.g. videoType 2 with category 3, or videoType 0,
                // means column. A payload without either field gets the DataVO defaults 2 and 1
                // and opens as a company video.
                val type: Int = if (pushMsg.dataVO.videoType == 1){
                    VideoVO.Type.LIVE
                }else{
                    if (pushMsg.dataVO.videoType == 2 && pushMsg.dataVO.videoCatId == 1){
                        VideoVO.Type.COMPANY
                    }else{
                        VideoVO.Type.COLUMN
                    }
                }
                showNotification(context, "$title\n$content", title, content,
                        context.intentFor<VideoActivity>(
                                "videoType" to type,"videoId" to pushMsg.dataVO.id
                        )
                )
            }
        }
    }

    // 打印所有的 intent extra 数据
    private fun printBundle(bundle: Bundle): String {
        // Builds a dump of every extra, one "key:…, value:…" line each.
        val sb = StringBuilder()
        for (key in bundle.keySet()) {
            // These keys hold non-string values, so they are read with their own typed getters.
            if (key == JPushInterface.EXTRA_NOTIFICATION_ID) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key))
            } else if (key == JPushInterface.EXTRA_CONNECTION_CHANGE) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key))
            } else if (key == JPushInterface.EXTRA_EXTRA) {
                // An empty extra is logged and skipped instead of parsed.
                if (bundle.getString(JPushInterface.EXTRA_EXTRA)!!.isEmpty()) {
                    Log.i(TAG, "This message has no Extra data")
                    continue
                }

                try {
                    // Only top-level JSON keys are listed, as "[name - value]", with nested
                    // objects shown as their text; a parse error logs and drops only this key's
                    // output.
                    val json = JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA))
                    val it = json.keys()

                    while (it.hasNext()) {
                        val myKey = it.next().toString()
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]")
                    }
                } catch (e: JSONException) {
                    Log.e(TAG, "Get message extra JSON error!")
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key))
            }
        }
        return sb.toString()
    }

    fun showNotification(context: Context, ticker: String, title: String, content: String
                         , resultIntent: Intent) {
        // These flags replace any already set on the intent; NEW_TASK is required when starting an
        // activity from a receiver context.
        resultIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        // The id is the current time truncated to Int, so each notification normally gets a new
        // slot instead of replacing the previous one. It is also the request code, so each
        // notification keeps its own PendingIntent and target.
        val notifyId = System.currentTimeMillis().toInt()
        // FLAG_UPDATE_CURRENT means a PendingIntent with the same request code takes this intent's
        // extras.
        val resultPendingIntent = PendingIntent.getActivity(context, notifyId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val mBuilder = NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)

        mBuilder.setTicker(ticker)

        // Auto-cancel removes the notification once it is tapped.
        mBuilder.setAutoCancel(true)

        mBuilder.setContentIntent(resultPendingIntent)
        val notiManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val notification = mBuilder.build()
        notiManager.notify(notifyId, notification)
    }
}
