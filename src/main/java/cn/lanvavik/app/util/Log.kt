package cn.lanvavik.app.util

import timber.log.Timber

/**
 * Debug log through Timber; a Throwable is logged with its stack trace.
 */
fun log(msg: Any?) = if (msg is Throwable) Timber.d(msg) else Timber.d("$msg")
