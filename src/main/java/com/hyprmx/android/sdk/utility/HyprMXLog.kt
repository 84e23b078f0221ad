package com.hyprmx.android.sdk.utility

import android.content.Context
import android.util.Log
import org.json.JSONArray

/**
 * The library's logger. Errors and warnings always reach Logcat; debug and verbose lines only
 * when all logging is enabled (from JS, setEnableAllLogs). The latest lines are kept so a client
 * error capture can carry them.
 */
object HyprMXLog {
    private const val TAG = "HyprMX"
    private const val KEPT = 50
    private const val CHUNK = 4000
    private val logged = ArrayDeque<String>()

    @Volatile
    private var allLoggingEnabled = false

    @JvmStatic
    fun setAllLoggingEnabled(context: Context, enabled: Boolean) {
        allLoggingEnabled = enabled
    }

    @JvmStatic
    fun d(message: String?) {
        keep("D", message)
        if (allLoggingEnabled) Log.d(TAG, message.toString())
    }

    @JvmStatic
    fun v(message: String?) {
        keep("V", message)
        if (allLoggingEnabled) Log.v(TAG, message.toString())
    }

    @JvmStatic
    fun w(message: String?) {
        keep("W", message)
        Log.w(TAG, message.toString())
    }

    @JvmStatic
    fun e(message: String?) {
        keep("E", message)
        Log.e(TAG, message.toString())
    }

    @JvmStatic
    fun e(message: String?, throwable: Throwable) {
        keep("E", "$message $throwable")
        Log.e(TAG, message.toString(), throwable)
    }

    /** Logs a message that may exceed Logcat's line limit in pieces. */
    @JvmStatic
    fun longDebugLog(tag: String, message: String) {
        keep("D", "$tag: $message")
        if (allLoggingEnabled) message.chunked(CHUNK).forEach { Log.d(tag, it) }
    }

    /** The latest log lines, oldest first. */
    @JvmStatic
    fun getLoggedMessages(): JSONArray = synchronized(logged) { JSONArray(logged.toList()) }

    private fun keep(level: String, message: String?) = synchronized(logged) {
        logged.addLast("$level/$TAG: $message")
        if (logged.size > KEPT) logged.removeFirst()
    }
}
