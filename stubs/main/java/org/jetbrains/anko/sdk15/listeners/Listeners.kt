// Stand-in for anko's sdk15 listeners package (not served): the same listeners as org.jetbrains.anko.
package org.jetbrains.anko.sdk15.listeners

import android.view.MotionEvent
import android.view.View
import org.jetbrains.anko.onClick as ankoOnClick
import org.jetbrains.anko.onTouch as ankoOnTouch

fun View.onClick(l: (View?) -> Unit): Unit = ankoOnClick(l)

fun View.onTouch(l: (v: View, event: MotionEvent) -> Boolean): Unit = ankoOnTouch(l)
