/*
 * Wraps a WebView so suspending callers can send custom events to it through the package's
 * top-level sendCustomEvent function.
 */
package app.sdk.tasks

import android.annotation.TargetApi
import android.os.Build
import android.webkit.WebView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sends custom events to the [webView] on the main thread.
 */
class WebViewEventSender(private val webView: WebView) {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    suspend fun sendCustomEvent(eventName: String, eventData: String) {
        // WebView must be used on the UI thread, so the call switches to Dispatchers.Main.
        withContext(Dispatchers.Main) {
            app.sdk.tasks.sendCustomEvent(
                webView,
                eventName,
                eventData
            )
        }
    }
}
