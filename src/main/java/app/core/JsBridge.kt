/*
 * Wraps a WebView as a script session. Scripts run on the main thread, native objects are exposed
 * to JavaScript by name, and close tears the view down. The webview must be assigned before any
 * member touches it. ConsoleMessageClient reads errorPatterns, consoleListeners and
 * clientErrorController, and sets hasUncaughtError.
 */
package app.core

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView
import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class JsBridge(val context: Context) : CloseableSession {
    /**
     * ConsoleMessageClient checks each console message for these as case-sensitive substrings.
     */
    val errorPatterns = listOf(
        "Uncaught ReferenceError",
        "Uncaught SyntaxError",
        "Unexpected token",
        "Uncaught TypeError"
    )

    override val consoleListeners = mutableListOf<ConsoleListener>()
    var clientErrorController: ClientErrorControllerIf? = null
    /**
     * Reading it before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var webview: WebView
    /**
     * Set to true by ConsoleMessageClient; nothing shown here resets it.
     */
    var hasUncaughtError: Boolean = false

    /**
     * Scripting and both clients are detached and a blank page loaded before destroy; the view
     * must not be used after this call.
     */
    override fun close() {
        webview.settings.javaScriptEnabled = false
        webview.webViewClient = null
        webview.webChromeClient = null
        webview.loadUrl("about:blank")
        webview.destroy()
    }

    @SuppressLint("AddJavascriptInterface")
    override fun addJavascriptInterface(obj: Any, name: String) {
        webview.addJavascriptInterface(obj, name)
    }

    /** Runs the script in the WebView, which allows that only on the main thread. */
    override suspend fun evaluate(javascript: String) = withContext(Dispatchers.Main) {
        webview.evaluateJavascript(javascript, null)
    }
}
