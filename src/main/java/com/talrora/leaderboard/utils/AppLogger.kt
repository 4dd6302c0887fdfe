/*
 * Wraps android.util.Log; a Throwable is logged with its message, or toString when that is null,
 * plus its stack trace.
 */
package com.talrora.leaderboard.utils

import android.util.Log

/**
 * Logging of the app
 */
object AppLogger {

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    fun e(tag: String, throwable: Throwable) {
        Log.e(tag, throwable.message ?: throwable.toString(), throwable)
    }

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
