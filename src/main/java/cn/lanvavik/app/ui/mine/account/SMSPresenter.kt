/*
 * Requests an SMS verification code for a phone number given without a country code, adding "+86"
 * in front. It reports the result through ViewInterface. Server errors with known codes get
 * specific messages (wrong number, already registered, or over the send limit). Unknown codes and
 * errors that are not ApiException both get a generic network message.
 */
package cn.lanvavik.app.ui.mine.account

import android.util.Log

import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.app.common.LiveneeqPresenter
import cn.lanvavik.app.data.exception.ApiException
import cn.lanvavik.app.data.model.UserModel

class SMSPresenter(override val view: ViewInterface) : LiveneeqPresenter(view) {


    fun requestVerifyCode(phone: String, type: String) {
        // The type string is passed through unchanged; a phone of "12345" is sent as "+8612345".
        bind(UserModel.getSmsCode("+86" + phone, type))
                .subscribe(
                        {
                            view.onVerifySucc()
                        },
                        {
                            // Every failure path shows exactly one tip and then calls
                            // onVerifyFail, so the view can re-enable its request.
                            if (it is ApiException) {
                                // Logs the server's code and message before they are mapped to a
                                // tip.
                                Log.e(" -服务器返回-- ", " ${it.code}   ${it.msg}")
                                when (it.code) {
                                    ApiException.NetCode.SMS_PHONE -> view.showTips("手机号码不正确")
                                    ApiException.NetCode.REGISTER_EXIST -> view.showTips("手机已注册")
                                    ApiException.NetCode.SMS_LIMIT -> view.showTips("验证码获取超过限制,请稍后再试")
                                    else -> view.showTips("网络异常,请稍后再试!")
                                }
                                view.onVerifyFail()
                            } else {
                                view.showTips("网络异常,请稍后再试")
                                view.onVerifyFail()

                            }
                        }
                )
    }

    interface ViewInterface : Presenter.BaseViewInterface {
        fun onVerifySucc()
        fun onVerifyFail()
        fun showTips(msg: String)
    }
}
