/*
 * Fires a DOM CustomEvent named source with value as its detail inside the WebView's page on the
 * main thread, quoting both as JSON string literals.
 */
package app.sdk.tasks

import android.webkit.WebView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

suspend fun sendCustomEvent(
    webView: WebView,
    source: String,
    value: String
) =
    withContext(Dispatchers.Main) {
        webView.evaluateJavascript(
            "window.dispatchEvent(new CustomEvent(" + JSONObject.quote(source) + ", { detail: " + JSONObject.quote(value) + " }));",
            null
        )
    }
