/*
 * Base for fragments whose view comes from the subclass's layoutId, and which can show one reused
 * progress dialog while work runs.
 */
package cn.lanvavik.app.common

import android.app.Fragment
import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Base of the app's fragments: inflates layoutId and offers a wait dialog.
 */
abstract class LiveneeqFragment : Fragment() {
    abstract val layoutId: Int

    private var waitDialog: ProgressDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(layoutId, container, false)

    fun showWaitDialog() {
        // The dialog is built on the first show, from the fragment's activity, and reused by every
        // later call.
        if (waitDialog == null) {
            waitDialog = ProgressDialog(activity).apply { setMessage("正在加载") }
        }
        waitDialog?.show()
    }

    /**
     * Does nothing when the dialog was never shown.
     */
    fun hiddenWaitDialog() {
        waitDialog?.dismiss()
    }
}
