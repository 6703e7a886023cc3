package cn.lanvavik.app.util

import android.app.Activity
import android.app.AlertDialog
import android.app.Fragment
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore

import java.io.ByteArrayOutputStream

/**
 * Picks a photo from the camera or the gallery. A headless fragment added to the activity starts
 * the picker and receives its result, so the activity need not forward it.
 */
object PhotoTaker {
    interface TakerCallback {
        fun onSuccess(bitmap: Bitmap)
        fun onFail()
    }

    fun showSelectDialogBothNormal(act: Activity, requestCode: Int, cb: TakerCallback) {
        AlertDialog.Builder(act).setItems(arrayOf("拍照", "从相册选择")) { _, which ->
            val taker = TakerFragment()
            taker.intent = if (which == 0) Intent(MediaStore.ACTION_IMAGE_CAPTURE) else Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
            taker.requestCode = requestCode
            taker.cb = cb
            act.fragmentManager.beginTransaction().add(taker, "PhotoTaker").commitAllowingStateLoss()
        }.show()
    }

    fun bitmap2Bytes(b: Bitmap): ByteArray =
            ByteArrayOutputStream().also { b.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()

    /** Public with a no-argument constructor, so the system can restore it; a restored one has no callback. */
    class TakerFragment : Fragment() {
        internal var intent: Intent? = null
        internal var requestCode = 0
        internal var cb: TakerCallback? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            if (savedInstanceState != null) return
            try {
                startActivityForResult(intent, requestCode)
            } catch (e: ActivityNotFoundException) {
                finish(null)
            }
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            finish(if (resultCode != Activity.RESULT_OK || data == null) null else decode(data))
        }

        private fun decode(data: Intent): Bitmap? = data.extras?.get("data") as? Bitmap ?: data.data?.let { uri ->
            try {
                activity.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                log(e)
                null
            }
        }

        private fun finish(bitmap: Bitmap?) {
            cb?.let { if (bitmap != null) it.onSuccess(bitmap) else it.onFail() }
            fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }
}
