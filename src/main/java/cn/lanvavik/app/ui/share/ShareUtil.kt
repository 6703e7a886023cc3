package cn.lanvavik.app.ui.share

import android.app.Activity
import android.view.View
import com.tbruyelle.rxpermissions.RxPermissions
import java.lang.ref.SoftReference

object ShareUtil {
  /**
   * 授权
   */
  fun grant(activity: SoftReference<Activity>, callback: (isPermit: Boolean) -> Unit) {
    // The activity is held softly, so once it has been collected the callback is never invoked.
    val rxPermissions = RxPermissions.getInstance(activity.get())
    // Emits one boolean, true only when every listed permission is granted; the callback runs on
    // the UI thread.
    rxPermissions.request(
        "android.permission.ACCESS_FINE_LOCATION", "android.permission.CALL_PHONE",
        "android.permission.READ_LOGS", "android.permission.READ_PHONE_STATE",
        "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.SET_DEBUG_APP",
        "android.permission.SYSTEM_ALERT_WINDOW", "android.permission.GET_ACCOUNTS")
        .subscribe { granted ->
          activity.get()?.runOnUiThread { callback(granted) }
        }
  }

  // The dialog is shown once the permission request completes, whatever its result
  fun showDialog(activity: Activity, dialog: ShareDialog?, view: View? = null) {
    grant(SoftReference(activity)) { dialog?.show(view) }
  }
}
