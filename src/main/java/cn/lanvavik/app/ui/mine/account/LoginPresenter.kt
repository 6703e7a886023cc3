/*
 * Both entry points pass their UserModel call to enter, which subscribes through bind and reports
 * the outcome to the view.
 */
package cn.lanvavik.app.ui.mine.account

import cn.lanvavik.app.common.LiveneeqPresenter
import cn.lanvavik.app.data.dto.User
import cn.lanvavik.app.data.exception.ApiException
import cn.lanvavik.app.data.model.UserModel
import cn.lanvavik.app.event.IMMessageEvent
import cn.nekocode.kotgo.component.presentation.Presenter
import rx.Observable

/**
 * Logs in or registers with a phone number; on success the user's messages start, as after a WeChat login.
 */
class LoginPresenter(override val view: ViewInterface) : LiveneeqPresenter(view) {

    fun login(phone: String, pwd: String) = enter(UserModel.login(phone, pwd))

    fun register(phone: String, pwd: String, smsCode: String) = enter(UserModel.register(phone, pwd, smsCode))

    private fun enter(o: Observable<User>) {
        bind(o).subscribe({
            // Messages start for the returned user before the view hears of the success.
            IMMessageEvent.start(it.id)
            view.onLoginSucc()
        }, {
            view.onLoginFaild()
            // An ApiException shows its own message; any other error shows a general network tip
            // after the failure callback.
            view.showTips((it as? ApiException)?.msg ?: "网络异常,请稍后再试")
        })
    }

    interface ViewInterface : Presenter.BaseViewInterface {
        fun onLoginSucc()
        fun onLoginFaild()
        fun showTips(msg: String)
    }
}
