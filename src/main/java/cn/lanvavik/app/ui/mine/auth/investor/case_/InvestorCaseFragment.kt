package cn.lanvavik.app.ui.mine.auth.investor.case_

// SKELETON: placeholder so the tree compiles; replaced by the screen's real code.
class InvestorCaseFragment : cn.lanvavik.app.common.LiveneeqFragment() {
    override val layoutId = 0

    fun onBackPressed() = activity.finish()
}
