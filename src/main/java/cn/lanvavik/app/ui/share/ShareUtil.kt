/*
 * Requests a fixed set of runtime permissions via RxPermissions, then runs the callback on the UI
 * thread with the result; showDialog builds on this.
 */
package cn.lanvavik.app.ui.share

import android.Manifest
import android.app.Activity
import android.view.View
import com.tbruyelle.rxpermissions.RxPermissions
import java.lang.ref.SoftReference

object ShareUtil {
  /**
   * 授权
   */
  fun grant(activity: SoftReference<Activity>, callback: (isPermit: Boolean) -> Unit) {
    val rxPermissions = RxPermissions.getInstance(activity.get())
    // Emits one Boolean, true only when every listed permission is granted.
    rxPermissions.request(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE,
        Manifest.permission.READ_LOGS, Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SET_DEBUG_APP,
        Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.GET_ACCOUNTS)
        .subscribe { granted ->
          activity.get()?.runOnUiThread { callback(granted) }
        }
  }

  // The dialog is shown once the permission request completes, whatever its result
  fun showDialog(activity: Activity, dialog: ShareDialog?, view: View? = null) {
    // If the SoftReference is cleared before the result arrives, the callback is skipped and
    // nothing is shown; a null dialog is ignored.
    grant(SoftReference(activity)) { dialog?.show(view) }
  }
}
