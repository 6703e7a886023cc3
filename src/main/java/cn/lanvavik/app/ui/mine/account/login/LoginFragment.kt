/*
 * Checks the phone and password fields and, when both are filled, shows a wait dialog and asks
 * LoginPresenter to log in. The presenter answers through onLoginSucc, onLoginFaild or showTips.
 * Each answer hides the dialog or shows a toast, and success is passed on to the hosting activity.
 */
package cn.lanvavik.app.ui.mine.account.login

import android.os.Bundle
import android.view.View
import cn.lanvavik.app.R
import cn.lanvavik.app.common.LiveneeqFragment
import cn.lanvavik.app.ui.mine.account.AccountPresenter
import cn.lanvavik.app.ui.mine.account.LoginPresenter
import kotlinx.android.synthetic.main.fragment_login.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class LoginFragment : LiveneeqFragment(), LoginPresenter.ViewInterface {

    override val layoutId = R.layout.fragment_login

    val presenter = LoginPresenter(this)

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        submitBtn.onClick {
            val phone = phoneET.text.trim().toString()
            // The phone is trimmed but the password is not, so spaces in a password are sent as
            // typed.
            val pwd = passwordET.text.toString()
            // Checks run in order, so only the first empty field is reported.
            when {
                phone.isEmpty() -> showTips("请输入手机号")
                pwd.isEmpty() -> showTips("请输入密码")
                else -> {
                    showWaitDialog()
                    presenter.login(phone, pwd)
                }
            }
        }
    }

    /**
     * The host activity must implement AccountPresenter.ViewInterface, or the cast below throws.
     */
    override fun onLoginSucc() {
        hiddenWaitDialog()
        (activity as AccountPresenter.ViewInterface).onLoginSucc()
    }

    override fun onLoginFaild() = hiddenWaitDialog()

    override fun showTips(msg: String) = activity.toast(msg)
}
