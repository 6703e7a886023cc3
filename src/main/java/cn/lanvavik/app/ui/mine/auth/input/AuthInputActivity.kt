/*
 * Hosts AuthInputFragment as this activity's single fragment, passing along the launching intent's
 * extras as its arguments.
 */
package cn.lanvavik.app.ui.mine.auth.input

import android.os.Bundle
import cn.lanvavik.app.common.LiveneeqSingleFragmentActivity

class AuthInputActivity : LiveneeqSingleFragmentActivity<AuthInputFragment>() {
    override val fragmentClass: Class<AuthInputFragment>
            get() = AuthInputFragment::class.java
    override val fragmentArguments: Bundle? by lazy { intent.extras }
}
