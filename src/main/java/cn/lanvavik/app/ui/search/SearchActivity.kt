package cn.lanvavik.app.ui.search

import android.app.Activity

// SKELETON: placeholder so the tree compiles; replaced by the screen's real code.
class SearchActivity : cn.lanvavik.app.common.LiveneeqActivity() {
    companion object {
        fun start(activity: Activity, type: Int, canShowAll: Boolean = true, requestCode: Int = -1) {}
    }
}
