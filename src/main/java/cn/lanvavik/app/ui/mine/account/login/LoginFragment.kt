package cn.lanvavik.app.ui.mine.account.login

// SKELETON: placeholder so the tree compiles; replaced by the screen's real code.
class LoginFragment : cn.lanvavik.app.common.LiveneeqFragment() {
    override val layoutId = 0
}
