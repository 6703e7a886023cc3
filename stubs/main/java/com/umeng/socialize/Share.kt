// Stand-in for the UMeng share and sign-in SDK (not served). No WeChat app or UMeng service
// exists here: nothing leaves the device, and every share or sign-in reports that it failed.
package com.umeng.socialize

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage

interface UMShareListener {
    fun onResult(platform: SHARE_MEDIA?)
    fun onCancel(platform: SHARE_MEDIA?)
    fun onError(platform: SHARE_MEDIA?, t: Throwable?)
}

interface UMAuthListener {
    fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?)
}

class UMShareAPI private constructor() {
    /** Sign-in goes through the platform's app, which is absent: the listener, if any, hears of the failure. */
    fun doOauthVerify(activity: Activity, platform: SHARE_MEDIA, listener: UMAuthListener?) {
        listener?.onError(platform, 0, IllegalStateException("$platform app is not installed"))
    }

    /** No sign-in was started, so no result is waited for. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    companion object {
        @JvmStatic fun get(context: Context) = UMShareAPI()
    }
}

/** Collects a share; share() reports to the callback that nothing could be sent. */
class ShareAction(activity: Activity) {
    private var platform: SHARE_MEDIA? = null
    private var callback: UMShareListener? = null

    fun setPlatform(platform: SHARE_MEDIA) = apply { this.platform = platform }
    fun withTargetUrl(url: String) = this
    fun withTitle(title: String) = this
    fun withText(text: String) = this
    fun withMedia(image: UMImage) = this
    fun setCallback(listener: UMShareListener) = apply { callback = listener }

    fun share() {
        callback?.onError(platform, IllegalStateException("$platform app is not installed: nothing was shared"))
    }
}
