package cn.lanvavik.app.ui.square.friend

// SKELETON: placeholder so the tree compiles; replaced by the screen's real code.
class UserListActivity : cn.lanvavik.app.common.LiveneeqActivity() {
    companion object {
        const val TYPE_FRIEND = "friend"
        const val TYPE_CONNECTION = "connection"
    }
}
