// Stand-in for the anko library (not served): the View/Context extensions this app calls.
package org.jetbrains.anko

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import android.widget.Toast
import java.io.Serializable

fun View.onClick(l: (View?) -> Unit): Unit = setOnClickListener { l(it) }

fun View.onTouch(l: (v: View, event: MotionEvent) -> Boolean): Unit = setOnTouchListener { v, e -> l(v, e) }

fun Context.toast(text: CharSequence): Unit = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

fun Context.dip(value: Int): Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()

fun Context.sp(value: Int): Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value.toFloat(), resources.displayMetrics).toInt()

val Context.layoutInflater: LayoutInflater get() = LayoutInflater.from(this)

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

var View.backgroundColor: Int
    get() = (background as? ColorDrawable)?.color ?: Color.TRANSPARENT
    set(value) = setBackgroundColor(value)

inline fun <reified T : Any> Context.intentFor(vararg params: Pair<String, Any?>): Intent =
    putExtras(Intent(this, T::class.java), params)

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
    startActivityForResult(intentFor<T>(*params), requestCode)

/** Puts each value with the putExtra overload of its type. */
@PublishedApi internal fun putExtras(intent: Intent, params: Array<out Pair<String, Any?>>): Intent {
    for ((key, value) in params) when (value) {
        null -> intent.putExtra(key, null as Serializable?)
        is String -> intent.putExtra(key, value)
        is CharSequence -> intent.putExtra(key, value)
        is Int -> intent.putExtra(key, value)
        is Long -> intent.putExtra(key, value)
        is Boolean -> intent.putExtra(key, value)
        is Double -> intent.putExtra(key, value)
        is Float -> intent.putExtra(key, value)
        is Bundle -> intent.putExtra(key, value)
        is Parcelable -> intent.putExtra(key, value)
        is Serializable -> intent.putExtra(key, value)
        else -> throw IllegalArgumentException("Intent extra $key has an unsupported type ${value.javaClass.name}")
    }
    return intent
}

fun Context.indeterminateProgressDialog(message: String, init: ProgressDialog.() -> Unit): ProgressDialog =
    ProgressDialog(this).apply {
        isIndeterminate = true
        setMessage(message)
        init()
        show()
    }

/** Runs [f] now when on the main thread, else posts it there. */
fun Context.onUiThread(f: Context.() -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) f() else Handler(Looper.getMainLooper()).post { f() }
}
