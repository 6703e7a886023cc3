/*
 * Registers the app with the push SDK and binds the signed-in user to an alias made of an app
 * prefix plus the user id. connect() initialises the SDK once, and later calls only retry the
 * alias. unconnect() clears the alias state and stops push. Whether the alias was set is kept both
 * in memory and in Hawk storage, so a successful alias survives restarts and is not sent again.
 */
package cn.lanvavik.app.ui.push.jpush

import android.text.TextUtils
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.TagAliasCallback
import cn.lanvavik.app.App
import cn.lanvavik.app.data.DataLayer
import cn.lanvavik.app.data.model.UserModel
import cn.lanvavik.app.util.log
import com.orhanobut.hawk.Hawk

object JPushHelper {

    /**
     * Hawk key under which the alias-success flag persists across process restarts.
     */
    private val KEY_ALIAS = "JPushAlias" //使用Hawk的key


    /**
     * Reset by unconnect, so the next connect runs init again and resumes push.
     */
    private var isInit = false       //标记初始化
    /**
     * In-memory copy of the Hawk flag; isAlias reloads it from storage only while it is false.
     */
    private var isSetAlias = false  //标记别名是否设置成功

    //app 区分标签
    val appName by lazy {
        // Computed once, on first read; any package not listed below keeps the "shuku" prefix.
        var appName = "shuku"
        val pageName = App.instance.packageName
        when (pageName){
            "cn.lanvavik.app"    -> appName = "shuku"
            "cn.lanvavik.liveneeq" -> appName = "xsb"
            "cn.lanvavik.dmzs"   -> appName = "dmzs"
        }
        appName
    }

    /*
     * 初始化
     */
    private fun init() {
        // resumePush after init re-enables pushes that unconnect stopped with stopPush; SDK debug
        // mode is on only in dev.
        JPushInterface.init(App.instance)
        JPushInterface.setDebugMode(DataLayer.isDev())
        JPushInterface.resumePush(App.instance)
        subscribe()
    }

    /*
     * 别名
     */
    private fun subscribe() {
        val user = UserModel.user
        // Returns early when no user is signed in or an alias is already recorded as set, so the
        // request stops being sent after one success; the log line is written in both cases.
        if (user == null || isAlias()) {
            log("[推送]设置签名失败")
            return
        }

        if (!TextUtils.isEmpty(user.id)) {
            if (!isAlias()) {
                // The alias is the prefix followed by the user id, e.g. "xsb" and "42" give
                // "xsb42". The result arrives later in gotResult, so the flag stays unchanged
                // until the callback runs.
                JPushInterface.setAliasAndTags(App.instance,appName + user.id, null, object : TagAliasCallback {
                    override fun gotResult(code: Int, alias: String?, tags: Set<String>?) {
                        when (code) {
                            PUSH_SERVER_CONNECT_SUCCESS -> {
                                // Only code 0 counts as success; storing it makes later connect
                                // calls and restarts skip the request, while the failure branches
                                // store false so the next call retries.
                                saveAlias(true)
                            }

                            PUSH_SERVER_OVER_TIME -> {
                                log("[推送]设置别名失败[超时]")
                                saveAlias(false)
                            }

                            else -> {
                                log("[推送]设置别名失败,错误代码[$code]")
                                saveAlias(false)
                            }
                        }
                    }
                })//推送 ID, TagAliasCallback
            }
        }
    }

    /*
     * 连接
     */
    fun connect() {
        // The first call runs init, which subscribes itself; later calls only retry the alias.
        if (!isInit) {
            isInit = true
            init()
        } else {
            subscribe()
        }
    }

    /*
     * 注销
     */
    fun unconnect() {
        // Clearing both flags makes the next connect reinitialise and set the alias again, e.g.
        // for a different user.
        isInit = false
        clearAlias()
        JPushInterface.stopPush(App.instance)
    }

    /*
     * 页面恢复
     */
    fun onResume() {
        JPushInterface.onResume(App.instance)
    }

    /*
     * 页面暂停
     */
    fun onPause() {
        JPushInterface.onPause(App.instance)
    }

    /*
     * 设置别名回调的结果码
     */
    const val PUSH_SERVER_CONNECT_SUCCESS = 0
    const val PUSH_SERVER_OVER_TIME = 6002

    /**
     * 保存别名是否设置成功
     */
    internal fun saveAlias(_isSetAlias: Boolean) {
        this.isSetAlias = _isSetAlias
        Hawk.put(KEY_ALIAS, isSetAlias)
    }
    /**
     * 清除别名设置
     */
    private fun clearAlias() {
        this.isSetAlias = false
        Hawk.delete(KEY_ALIAS)
    }
    /**
     * 查询别名是否设置成功
     */
    private fun isAlias(): Boolean {
        if (!isSetAlias) {
            try {
                // A missing key yields false, and any read error is treated as not set, which
                // forces a new alias request.
                isSetAlias = Hawk.get<Boolean>(KEY_ALIAS, false)
            } catch(e: Exception) {
                isSetAlias = false
            }
        }
        return isSetAlias
    }
}
