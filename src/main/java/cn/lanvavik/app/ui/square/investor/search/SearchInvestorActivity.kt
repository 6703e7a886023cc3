/*
 * Hosts SearchInvestorFragment. startForShare launches it for a result with a forShare extra set
 * to true, and the fragment returns its pick through finishWithResult, which sets RESULT_OK before
 * finishing.
 */
package cn.lanvavik.app.ui.square.investor.search

import android.app.Activity
import android.content.Intent

import cn.lanvavik.app.common.LiveneeqSingleFragmentActivity

import org.jetbrains.anko.intentFor

class SearchInvestorActivity : LiveneeqSingleFragmentActivity<SearchInvestorFragment>() {

    override val fragmentClass: Class<SearchInvestorFragment> = SearchInvestorFragment::class.java

    companion object {
        fun startForShare(act: Activity, requestCode: Int) {
            act.startActivityForResult(act.intentFor<SearchInvestorActivity>("forShare" to true), requestCode)
        }
    }

    fun finishWithResult(data: Intent? = null) {
        setResult(Activity.RESULT_OK, data)
        finish()
    }
}
