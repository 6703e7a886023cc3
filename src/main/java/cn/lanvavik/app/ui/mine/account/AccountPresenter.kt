/*
 * Runs WeChat login: it starts the Umeng OAuth flow for WEIXIN and registers a WeChatLoginHelper
 * callback that receives the auth code. It then exchanges that code through UserModel.wechatLogin
 * and reports the outcome through ViewInterface. The login API instance is created once and kept,
 * and the hosting activity must pass its onActivityResult calls here for the flow to complete. On
 * success, messaging is started with the user id before the view is told.
 */
package cn.lanvavik.app.ui.mine.account

import android.app.Activity
import android.content.Context
import android.content.Intent

import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.app.common.LiveneeqPresenter
import cn.lanvavik.app.data.model.UserModel
import cn.lanvavik.app.event.IMMessageEvent
import cn.lanvavik.app.wxapi.WeChatLoginHelper

import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

class AccountPresenter(override val view: ViewInterface) : LiveneeqPresenter(view) {


    var mLoginApi: UMShareAPI? = null

    /**
     * 微信登陆
     */
    fun wechatLogin(activity: Context) {
        val platform = SHARE_MEDIA.WEIXIN
        // Created from the first context passed in and reused on later taps.
        if (mLoginApi == null) mLoginApi = UMShareAPI.get(activity)
        // The context must be an Activity, or this cast throws.
        mLoginApi?.doOauthVerify(activity as Activity, platform, null)
        // The callback is set on each tap, after the auth request has been started.
        WeChatLoginHelper.setCallback(object : WeChatLoginHelper.Callback {
            override fun onSuccess(code: String) {
                view.onAuthSucc()
                bind(UserModel.wechatLogin(code))
                        .subscribe(
                                {
                                    IMMessageEvent.start(it.id)
                                    view.onLoginSucc()
                                },
                                {
                                    view.onLoginFaild()
                                    view.showTips("登录失败,请稍后再试!")
                                })
            }

            override fun onFaild(error: String) {
                // An empty error message shows no tip, but the view is still told of the failure
                // so that its dialog closes.
                if (error.isNotEmpty()) {
                    view.showTips(error)
                }
                view.onLoginFaild()
            }

        })
    }


    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mLoginApi?.onActivityResult(requestCode, resultCode, data)
    }

    interface ViewInterface : Presenter.BaseViewInterface {
        fun onAuthSucc()
        fun onLoginSucc()
        fun onLoginFaild()
        fun showTips(msg: String)
    }

}
