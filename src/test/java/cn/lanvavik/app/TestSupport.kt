package cn.lanvavik.app

import org.robolectric.shadows.ShadowLooper

/** Runs the main looper until cond holds: the app's requests run on io threads and deliver on the main looper. */
fun waitFor(timeoutMs: Long = 5000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        ShadowLooper.idleMainLooper()
        if (cond()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met within $timeoutMs ms")
        Thread.sleep(20)
    }
}
