package cn.lanvavik.app.ui.mine.account.register

// SKELETON: placeholder so the tree compiles; replaced by the screen's real code.
class RegisterFragment : cn.lanvavik.app.common.LiveneeqFragment() {
    override val layoutId = 0
}
