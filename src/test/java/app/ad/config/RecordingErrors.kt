/*
 * Test double for the client error controller that keeps each reported error as its type paired
 * with its severity and drops the message.
 */
package app.ad.config

import app.sdk.tasks.ClientErrorType
import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf

/** Records the client errors a parser reports. */
class RecordingErrors : ClientErrorControllerIf {
    val sent = mutableListOf<Pair<ClientErrorType, Int>>()

    override fun sendClientError(hyprMXErrorType: ClientErrorType, errorMessage: String, severity: Int) {
        sent += hyprMXErrorType to severity
    }
}
