package cn.lanvavik.app.ui.mine.message.single

// SKELETON: placeholder so the tree compiles; replaced by the screen's real code.
class MessageSingleActivity : cn.lanvavik.app.common.LiveneeqActivity()
