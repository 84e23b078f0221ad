package app.ui

import com.hyprmx.android.sdk.utility.HyprMXLog

sealed class Result2<out T> {

    class Success<out T>(val value: T) : Result2<T>()

    /**
     * Every Failure logs its code and message at debug level when constructed.
     */
    class Failure(
        val message: String,
        val code: Int,
        val cause: Throwable?
    ) : Result2<Nothing>() {
        init {
            HyprMXLog.d("Failure( code = $code, message = $message )")
        }
    }
}
