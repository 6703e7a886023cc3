package cn.lanvavik.app.common

import android.app.Activity
import android.app.Fragment
import android.app.FragmentTransaction
import android.os.Bundle
import cn.lanvavik.app.ui.push.jpush.JPushHelper

/**
 * Base of the app's activities: tells the push service when a screen shows, and adds fragments.
 */
open class LiveneeqActivity : Activity() {
    override fun onResume() {
        super.onResume()
        JPushHelper.onResume()
    }

    override fun onPause() {
        super.onPause()
        JPushHelper.onPause()
    }

    /**
     * Returns the fragment already added under tag, or adds a new one of cls with args into
     * containerId through ft.
     */
    fun <T : Fragment> checkAndAddFragment(ft: FragmentTransaction, containerId: Int, tag: String, cls: Class<T>, args: Bundle?): T? {
        @Suppress("UNCHECKED_CAST")
        var fragment = fragmentManager.findFragmentByTag(tag) as T?
        if (fragment == null) {
            fragment = cls.newInstance()
            fragment.arguments = args
            ft.add(containerId, fragment, tag)
        }
        return fragment
    }
}
