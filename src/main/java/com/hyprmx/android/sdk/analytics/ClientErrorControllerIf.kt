package com.hyprmx.android.sdk.analytics

import app.sdk.tasks.ClientErrorType

/** Reports client errors to the ad server. */
interface ClientErrorControllerIf {
    fun sendClientError(hyprMXErrorType: ClientErrorType, errorMessage: String, severity: Int = 3)

    /** The calls the core JS makes on the "HYPRErrorController" bridge. */
    interface JsInterface {
        fun setErrorConfiguration(errorReportingEndpoint: String, minSeverity: Int)
        fun sendClientErrorCapture(validationErrorCollection: String, errorType: String, errorMessage: String, severity: Int)
    }
}
