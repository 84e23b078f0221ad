package app.core

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView
import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf

internal class JsBridge(val context: Context) : CloseableSession {
    val errorPatterns = listOf(
        "Uncaught ReferenceError",
        "Uncaught SyntaxError",
        "Unexpected token",
        "Uncaught TypeError"
    )

    val consoleListeners = mutableListOf<ConsoleListener>()
    var clientErrorController: ClientErrorControllerIf? = null
    /**
     * Must be assigned before close() or addJavascriptInterface(); reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var webview: WebView
    var hasUncaughtError: Boolean = false

    /**
     * Script and both clients are cut off before the blank-page load so neither old client sees
     * it. destroy() comes last because the view cannot be used afterwards.
     */
    override fun close() {
        webview.settings.javaScriptEnabled = false
        webview.webViewClient = null
        webview.webChromeClient = null
        webview.loadUrl("about:blank")
        webview.destroy()
    }

    @SuppressLint("AddJavascriptInterface")
    fun addJavascriptInterface(obj: Any, name: String) {
        webview.addJavascriptInterface(obj, name)
    }
}
