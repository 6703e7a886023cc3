package cn.lanvavik.app.common

import android.app.Fragment
import android.os.Bundle

/**
 * An activity that shows one fragment, given the launching intent's extras unless
 * fragmentArguments says otherwise.
 */
abstract class LiveneeqSingleFragmentActivity<T : Fragment> : LiveneeqActivity() {
    abstract val fragmentClass: Class<T>

    open val fragmentArguments: Bundle?
        get() = intent.extras

    var fragment: T? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val ft = fragmentManager.beginTransaction()
        fragment = checkAndAddFragment(ft, android.R.id.content, "fragment", fragmentClass, fragmentArguments)
        ft.commit()
    }
}
