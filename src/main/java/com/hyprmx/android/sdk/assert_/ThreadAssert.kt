package com.hyprmx.android.sdk.assert_

import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf

/** Checks the thread a call runs on, and reports states that must never happen. */
interface ThreadAssert {
    fun runningOnMainThread()
    fun runningOnBackgroundThread()
    fun shouldNeverBeCalled(message: String?)
    fun setClientErrorController(clientErrorController: ClientErrorControllerIf)
}
