/*
 * Each event method launches a main-dispatcher coroutine in the given scope and sends a fixed
 * state string under the hyprAdPresentationChanged event through one WebViewEventSender wrapping
 * the web view. The sendAppPaused and sendAppResumed extensions use the same sender but run inside
 * the caller's coroutine instead of launching.
 */
package app.presentation

import android.annotation.TargetApi
import android.webkit.WebView
import app.sdk.tasks.WebViewEventSender
import events.WebViewEventController
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

/** Sends presentation custom events to the web view. */
@TargetApi(19)
class WebViewPresentationEventController(
    webView: WebView,
    scope: CoroutineScope
) : CoroutineScope by scope + CoroutineName("DefaultWebViewPresentationCustomEventController"),
    WebViewEventController {

    val webViewBridge = WebViewEventSender(webView)

    override fun sendAdClosed() {
        // Android requires WebView calls on the main thread, and launch returns before the event
        // is sent.
        launch(Dispatchers.Main) {
            webViewBridge.sendCustomEvent("hyprAdPresentationChanged", "ad_closed")
        }
    }

    override fun sendSharingClosed() {
        launch(Dispatchers.Main) {
            webViewBridge.sendCustomEvent("hyprAdPresentationChanged", "sharing_closed")
        }
    }

    override fun sendSharingPresented() {
        launch(Dispatchers.Main) {
            webViewBridge.sendCustomEvent("hyprAdPresentationChanged", "sharing_presented")
        }
    }
}
