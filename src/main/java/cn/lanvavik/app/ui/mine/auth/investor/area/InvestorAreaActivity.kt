package cn.lanvavik.app.ui.mine.auth.investor.area

import cn.lanvavik.app.common.LiveneeqSingleFragmentActivity

/**
 * Hosts InvestorAreaFragment; the extras ("request", "areas") are its arguments.
 */
class InvestorAreaActivity : LiveneeqSingleFragmentActivity<InvestorAreaFragment>() {
    override val fragmentClass = InvestorAreaFragment::class.java
}
