package cn.lanvavik.app.util

import android.os.Bundle

object BundleCompat {
    /** The string under key, or default when the bundle is null or holds none. */
    fun getString(b: Bundle?, key: String, default: String): String = b?.getString(key) ?: default
}
