/*
 * Prefills three text fields from the fragment arguments and, on save, sends their trimmed values
 * to the profile endpoint through unwrap, with a wait dialog shown during the call. The fields map
 * drives both the prefill and the result.
 */
package cn.lanvavik.app.ui.data.positionsetter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.lanvavik.app.R
import cn.lanvavik.app.common.LiveneeqFragment
import cn.lanvavik.app.data.service.NetworkService
import cn.lanvavik.app.data.service.unwrap
import cn.nekocode.kotgo.component.rx.bindLifecycle
import cn.nekocode.kotgo.component.rx.onUI
import kotlinx.android.synthetic.main.fragment_position_setter.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

/** The user's location (extras "province", "city", "address"), saved to the profile and returned as the result. */
class PositionSetterFragment : LiveneeqFragment() {
    override val layoutId = R.layout.fragment_position_setter

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The map keys are used as the argument keys, the request values and the result extra
        // keys. A new field needs an entry here and an argument in the modifyProfile call.
        val fields = mapOf("province" to provinceET, "city" to cityET, "address" to addressET)
        fields.forEach { (key, et) -> et.setText(arguments?.getString(key)) }
        returnButton.onClick { activity.finish() }
        saveBtn.onClick {
            val values = fields.mapValues { it.value.text.toString().trim() }
            showWaitDialog()
            unwrap(NetworkService.usersApi.modifyProfile(values["province"], values["city"], values["address"]))
                    .onUI().bindLifecycle(activity).subscribe({
                        hiddenWaitDialog()
                        // The result carries the trimmed values that were sent, not the raw input.
                        activity.setResult(Activity.RESULT_OK, Intent().apply { values.forEach { (k, v) -> putExtra(k, v) } })
                        activity.finish()
                    }, {
                        hiddenWaitDialog()
                        // On failure the screen stays open with the edits kept, so the user can
                        // save again.
                        activity.toast("保存失败")
                    })
        }
    }
}
