package cn.lanvavik.app.ui.mine.message.cardselector

// SKELETON: placeholder so the tree compiles; replaced by the screen's real code.
class NewContactsFragment : cn.lanvavik.app.common.LiveneeqFragment() {
    override val layoutId = 0
}
