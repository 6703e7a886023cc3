package cn.lanvavik.app.ui.data.positionsetter

import android.os.Bundle

import cn.lanvavik.app.common.LiveneeqSingleFragmentActivity

/**
 * Hosts a single PositionSetterFragment; the base class is given its class and arguments through
 * these overrides.
 */
class PositionSetterActivity : LiveneeqSingleFragmentActivity<PositionSetterFragment>() {
    override val fragmentClass: Class<PositionSetterFragment> = PositionSetterFragment::class.java

    // Read from the launching intent once, on first access
    override val fragmentArguments: Bundle? by lazy {
        // Passes the launching intent's extras on unchanged, so the fragment receives the same
        // keys; null when there are none.
        intent.extras
    }
}
