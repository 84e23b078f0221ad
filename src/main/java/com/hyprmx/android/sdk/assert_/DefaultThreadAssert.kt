/*
 * Checks which thread a call runs on by comparing the current Looper with the main Looper. A
 * failed check, or any call to shouldNeverBeCalled, goes to report. report always logs an error,
 * and it also sends an SDK internal error if setClientErrorController has been called.
 */
package com.hyprmx.android.sdk.assert_

import android.os.Looper
import app.sdk.tasks.ClientErrorType
import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import com.hyprmx.android.sdk.utility.HyprMXLog

/** Logs a violation and reports it as an SDK internal error once a client error controller is set. */
class DefaultThreadAssert : ThreadAssert {
    private var clientErrorController: ClientErrorControllerIf? = null

    override fun setClientErrorController(clientErrorController: ClientErrorControllerIf) {
        this.clientErrorController = clientErrorController
    }

    override fun runningOnMainThread() {
        // A background thread without a Looper gets null from myLooper, which is not the main
        // Looper, so the check reports it.
        if (Looper.myLooper() != Looper.getMainLooper()) report("Not running on the main thread")
    }

    override fun runningOnBackgroundThread() {
        // This fails only on the main thread. Threads with no Looper, or with their own Looper,
        // pass.
        if (Looper.myLooper() == Looper.getMainLooper()) report("Running on the main thread")
    }

    override fun shouldNeverBeCalled(message: String?) = report("Should never be called: $message")

    private fun report(message: String) {
        HyprMXLog.e(message)
        clientErrorController?.sendClientError(ClientErrorType.HYPRErrorTypeSDKInternalError, message, 4)
    }
}
