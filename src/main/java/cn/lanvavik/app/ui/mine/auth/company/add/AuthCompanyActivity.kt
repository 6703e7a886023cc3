package cn.lanvavik.app.ui.mine.auth.company.add

// SKELETON: placeholder so the tree compiles; replaced by the screen's real code.
class AuthCompanyActivity : cn.lanvavik.app.common.LiveneeqActivity() {
    companion object {
        const val FROM_DATA_ADD = 1
    }
}
