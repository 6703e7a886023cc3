package cn.lanvavik.app.ui.mine.message

// SKELETON: placeholder so the tree compiles; replaced by the screen's real code.
class MessageListFragment : cn.lanvavik.app.common.LiveneeqFragment() {
    override val layoutId = 0
}
