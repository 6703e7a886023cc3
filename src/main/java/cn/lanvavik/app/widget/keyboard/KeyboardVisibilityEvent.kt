package cn.lanvavik.app.widget.keyboard

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import java.lang.ref.WeakReference

/**
 * Reports the soft keyboard opening and closing: it counts as open while the visible part of the
 * window is more than 15% shorter than the window.
 */
object KeyboardVisibilityEvent {
    interface KeyboardVisibilityEventListener {
        fun onVisibilityChanged(isOpen: Boolean)
    }

    fun setEventListener(act: WeakReference<Activity>, l: KeyboardVisibilityEventListener) {
        val root = act.get()?.findViewById<View>(android.R.id.content) ?: return
        val frame = Rect()
        var wasOpen = false
        root.viewTreeObserver.addOnGlobalLayoutListener {
            root.getWindowVisibleDisplayFrame(frame)
            val height = root.rootView.height
            val open = height - frame.height() > height * 0.15
            if (open != wasOpen) {
                wasOpen = open
                l.onVisibilityChanged(open)
            }
        }
    }
}

/** Shows the soft keyboard for the focused et when it is hidden, and hides it when it shows. */
fun toggleSoftInput(et: EditText) =
        (et.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInput(0, 0)
