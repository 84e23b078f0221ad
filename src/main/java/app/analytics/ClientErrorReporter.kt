/*
 * Collects client error reports and posts them as JSON to a configurable endpoint, and registers
 * itself with the JS engine under the name HYPRErrorController. Native code calls sendClientError.
 * JavaScript can change the endpoint and minimum severity through setErrorConfiguration, and can
 * report validation errors through sendClientErrorCapture, which also ends in sendClientError.
 * Each report runs in its own coroutine on the injected scope, which is named
 * ClientErrorController. The endpoint and minSeverity fields are read when a report is sent, so a
 * configuration change affects reports that have not yet reached the severity check.
 */
package app.analytics

import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import app.core.CloseableSession
import app.core.JsBridge
import app.sdk.tasks.ClientErrorType
import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import com.hyprmx.android.sdk.assert_.ThreadAssert
import com.hyprmx.android.sdk.model.ParameterCollectorIf
import com.hyprmx.android.sdk.network.NetworkController
import com.hyprmx.android.sdk.utility.HyprMXLog
import com.hyprmx.android.sdk.utility.HyprMXProperties
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import app.network.post
import org.json.JSONException

/**
 * Reports whose severity is below minSeverity are discarded; with the default of 3, a severity 2
 * report is dropped and a severity 3 report is posted.
 */
class ClientErrorReporter(
    private var endpoint: String = HyprMXProperties.baseUrl + "/client_error_captures",
    private var minSeverity: Int = 3,
    private val parameterCollector: ParameterCollectorIf,
    jsEngine: CloseableSession,
    private val networkController: NetworkController,
    private val threadAssert: ThreadAssert,
    scope: CoroutineScope,
) : ClientErrorControllerIf, ClientErrorControllerIf.JsInterface, CoroutineScope by scope +
    CoroutineName("ClientErrorController") {
    // Registers this controller with the JS engine under its bridge name
    init {
        (jsEngine as JsBridge).addJavascriptInterface(this, "HYPRErrorController")
    }

    override fun sendClientError(
        hyprMXErrorType: ClientErrorType,
        errorMessage: String,
        severity: Int
    ) {
        // Returns at once; logging, filtering and posting happen later in the scope's coroutine.
        launch {
            HyprMXLog.d(
                """
            Client Error Capture:
                type: $hyprMXErrorType
                message: $errorMessage
                severity: $severity
        """
            )
            // The check comes after the debug log, so every error is logged even when it is not
            // sent.
            if (severity < minSeverity) return@launch
            try {
                // The payload starts from the collected parameters, then gains the message, the
                // error type and the buffered log messages.
                val logPayload = parameterCollector.getParameters()
                logPayload.put("errorMessage", errorMessage)
                // The error type is sent as its enum ordinal, so it depends on the declaration
                // order of ClientErrorType.
                logPayload.put("errorTypeKey", hyprMXErrorType.ordinal.toString())
                logPayload.put("value", HyprMXLog.getLoggedMessages())
                val errorPayloadString = logPayload.toString()

                val postResult = networkController.post(
                    endpoint,
                    errorPayloadString
                )

                // A failed response is not logged or retried.
                if (postResult.isResponseCodeSuccessful) {
                    HyprMXLog.d("Successfully sent client error captures")
                }
            } catch (e: JSONException) {
                // Only JSON errors are caught here; other exceptions propagate to the scope.
                threadAssert.shouldNeverBeCalled(e.message)
            }
        }
    }

    @JavascriptInterface
    override fun setErrorConfiguration(errorReportingEndpoint: String, minSeverity: Int) {
        // The new severity applies even when the endpoint is rejected.
        this.minSeverity = minSeverity
        if (URLUtil.isValidUrl(errorReportingEndpoint)) {
            endpoint = errorReportingEndpoint
        } else {
            // An invalid URL keeps the old endpoint and reports severity 4, which is sent only if
            // the threshold just set is 4 or lower.
            launch {
                sendClientError(
                    ClientErrorType.HYPRErrorInvalidEndpoint,
                    "Invalid Endpoint: $errorReportingEndpoint",
                    4
                )
            }
        }
    }

    @JavascriptInterface
    override fun sendClientErrorCapture(
        validationErrorCollection: String,
        errorType: String,
        errorMessage: String,
        severity: Int
    ) {
        // Every capture is reported with the JSON validation type, together with the caller's
        // message and severity.
        launch {
            sendClientError(
                ClientErrorType.HYPRErrorTypeJsonValidation,
                errorMessage,
                severity
            )
        }
    }
}
