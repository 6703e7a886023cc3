/*
 * Registers a phone number in two steps. The code button asks SMSPresenter for a verify code with
 * the purpose "register". The submit button, once phone, code and password are filled, shows a
 * wait dialog and calls LoginPresenter.register. A successful registration is handled like a
 * login: the dialog is hidden and onLoginSucc is passed to the host activity.
 */
package cn.lanvavik.app.ui.mine.account.register

import android.os.Bundle
import android.view.View
import cn.lanvavik.app.R
import cn.lanvavik.app.common.LiveneeqFragment
import cn.lanvavik.app.ui.mine.account.AccountPresenter
import cn.lanvavik.app.ui.mine.account.LoginPresenter
import cn.lanvavik.app.ui.mine.account.SMSPresenter
import kotlinx.android.synthetic.main.fragment_register.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class RegisterFragment : LiveneeqFragment(), LoginPresenter.ViewInterface, SMSPresenter.ViewInterface {

    override val layoutId = R.layout.fragment_register

    val presenter = LoginPresenter(this)
    val smsPresenter = SMSPresenter(this)

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        codeBtn.onClick {
            val phone = phoneET.text.trim().toString()
            // Only the phone is checked before asking for a code; the answer comes back through
            // onVerifySucc or onVerifyFail.
            if (phone.isEmpty()) showTips("请输入手机号") else smsPresenter.requestVerifyCode(phone, "register")
        }
        submitBtn.onClick {
            val phone = phoneET.text.trim().toString()
            val code = codeET.text.trim().toString()
            // Phone and code are trimmed, while the password is sent as typed.
            val pwd = passwordET.text.toString()
            when {
                phone.isEmpty() -> showTips("请输入手机号")
                code.isEmpty() -> showTips("请输入验证码")
                pwd.isEmpty() -> showTips("请输入密码")
                else -> {
                    showWaitDialog()
                    presenter.register(phone, pwd, code)
                }
            }
        }
    }

    override fun onVerifySucc() = showTips("验证码已发送")

    /**
     * A failed code request leaves the screen as it is.
     */
    override fun onVerifyFail() {}

    override fun onLoginSucc() {
        hiddenWaitDialog()
        (activity as AccountPresenter.ViewInterface).onLoginSucc()
    }

    /**
     * Failure only hides the dialog; the form keeps its input for another try.
     */
    override fun onLoginFaild() = hiddenWaitDialog()

    override fun showTips(msg: String) = activity.toast(msg)
}
