/*
 * Hosts InvestorCaseFragment, passes the launching intent's extras to it as arguments, and
 * forwards back presses to it.
 */
package cn.lanvavik.app.ui.mine.auth.investor.case_

import cn.lanvavik.app.common.LiveneeqSingleFragmentActivity

class InvestorCaseActivity : LiveneeqSingleFragmentActivity<InvestorCaseFragment>() {

    companion object {
        val FLAG_REQUEST_DATA = 1200
    }

    override val fragmentClass = InvestorCaseFragment::class.java

    /**
     * super is never called, so the fragment alone decides whether back closes the screen.
     */
    override fun onBackPressed() {
        val fragment = this.fragment
        if (fragment != null) {
            fragment.onBackPressed()
        }
    }

    private val argumentsBundle by lazy {
        intent.extras
    }

    override val fragmentArguments get() = argumentsBundle
}
