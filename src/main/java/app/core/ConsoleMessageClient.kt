/*
 * Watches console output from the bridge's WebView and writes every message to the debug log. A
 * message that contains any of the bridge's errorPatterns is treated as an uncaught script error.
 * Such an error is logged, passed to each console listener, flags the bridge through
 * hasUncaughtError and is reported through its client error controller when one is set.
 */
package app.core

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import app.sdk.tasks.ClientErrorType
import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import com.hyprmx.android.sdk.utility.HyprMXLog

internal class ConsoleMessageClient(
    private val owner: JsBridge
) : WebChromeClient() {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        val message = consoleMessage.message()
        HyprMXLog.longDebugLog("HyprMXCore", message)
        // Case-sensitive substring match, so "Uncaught TypeError: x is undefined" matches while
        // "uncaught typeerror" does not.
        if (owner.errorPatterns.any { pattern -> message.contains(pattern) }) {
            HyprMXLog.e("Core threw an uncaught error. $message")
            // A copy is walked, as a listener may remove itself when told.
            owner.consoleListeners.toList().forEach { listener ->
                listener.onError(message)
            }
            owner.hasUncaughtError = true
            // The report carries at most the first 800 characters of the message, and nothing is
            // sent while clientErrorController is null.
            owner.clientErrorController?.sendClientError(
                ClientErrorType.HYPRErrorCollectionTypeJavaScriptEvaluation,
                message.take(800),
                4
            )
        }
        // Returning true marks the message as handled for every message, matched or not.
        return true
    }
}
