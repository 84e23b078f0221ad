/*
 * Either a Success holding a value or a Failure holding a message, a code and a cause; every
 * Failure logs its code and message when created.
 */
package app.ui

import com.hyprmx.android.sdk.utility.HyprMXLog

sealed class Outcome<out T> {

    class Success<out T>(val value: T) : Outcome<T>()

    class Failure(
        val message: String,
        val code: Int,
        val cause: Throwable?
    ) : Outcome<Nothing>() {
        init {
            HyprMXLog.d("Failure( code = $code, message = $message )")
        }
    }
}
