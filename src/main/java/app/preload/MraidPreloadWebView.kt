package app.preload

import android.content.Context
import android.webkit.JavascriptInterface
import app.activity.tasks.SafeWebView
import app.cache.MraidPreloadHandler
import app.power.PowerSaveModeListener
import app.sdk.tasks.ClientErrorType
import app.ui.MraidBridge
import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import com.hyprmx.android.sdk.model.ParameterCollectorIf
import com.hyprmx.android.sdk.utility.HyprMXLog
import jsinterface.MraidEventListener

/**
 * Preloaded MRAID webview instance
 *
 * @property mraidPreloadHandler the Handler that checks for page ready and hold timeouts.
 * @property mraidPreloadedWebViewListener the listener notified when the preloaded webview is
 * cleared.
 * @property mraidJSInterface the MRAID JS bridge of the webview.
 */
class MraidPreloadWebView(applicationContext: Context,
                                   val placementName: String,
                                   val mraidPreloadHandler: MraidPreloadHandler,
                                   private val mraidPreloadedWebViewListener: Listener,
                                   val mraidJSInterface: MraidBridge = MraidBridge(),
                                   queryParams: ParameterCollectorIf,
                                   val placementId: Long,
                                   powerSaveModeListener: PowerSaveModeListener
) : SafeWebView(applicationContext, null), MraidPreloadHandler.HandlerListener,
MraidEventListener {

    var pageReadyCalled = false
    internal var preloadMraidCalled = 0
    internal var adId: String? = null
    var appJSInterface: MraidEventListener? = null
    internal var blankPage = true
    internal var rewardToken: String? = null
    /**
     * Once true, both timeout callbacks return early and never clear the view.
     */
    internal var displayed = false

    init {
        // Registers this view with the handler, so its page-ready and hold timeouts call back into
        // this instance.
        mraidPreloadHandler.setCallback(this)
    }

    /**
     * The listener interface for the preload process.
     */
    interface Listener {
        val clientErrorController: ClientErrorControllerIf
        fun clearWebView(webView: MraidPreloadWebView)
    }

    /**
     * clear the webview from the preload cache, report error
     * @param errorMsg the error message
     */
    fun clearWithError(errorMsg: String) {
        HyprMXLog.e(errorMsg)
        // A null token removes every pending callback and message, so no timeout or posted action
        // runs against the destroyed view.
        mraidPreloadHandler.removeCallbacksAndMessages(null)
        mraidPreloadedWebViewListener.clearWebView(this)
        // Destroyed only after it has been removed from the preload cache.
        destroy()
    }

    @JavascriptInterface
    override fun pageReady() {
        // JavaScript interface calls arrive on a WebView background thread. Until appJSInterface
        // is attached, the call is recorded by setting the flag on the handler's thread.
        appJSInterface?.pageReady()
        if (appJSInterface == null) {
            mraidPreloadHandler.post { pageReadyCalled = true }
        }
    }

    /**
     * Bridge calls are forwarded only to an attached appJSInterface. Calls made before it is
     * attached are dropped.
     */
    @JavascriptInterface
    override fun setClosable(closable: Boolean) {
        appJSInterface?.setClosable(closable)
    }

    @JavascriptInterface
    override fun abort(message: String) {
        appJSInterface?.abort(message)

        if (appJSInterface == null) mraidPreloadHandler.post { appJSInterface?.abort("Aborted preloaded ad during preload process") }
    }

    @JavascriptInterface
    override fun adDidComplete() {
        appJSInterface?.adDidComplete()
    }

    @JavascriptInterface
    override fun payoutComplete() {
        appJSInterface?.payoutComplete()
    }

    @JavascriptInterface
    override fun closeAd() {
        appJSInterface?.closeAd()
    }

    @JavascriptInterface
    override fun setTrampoline(trampoline: String) {
        appJSInterface?.setTrampoline(trampoline)
    }

    @JavascriptInterface
    override fun setRecoveryPostParameters(params: String) {
        appJSInterface?.setRecoveryPostParameters(params)
    }

    /**
     * Unlike the other bridge calls, this one is not forwarded even when appJSInterface is set.
     */
    @JavascriptInterface
    override fun startSeltanex(seltaNexJsonString: String) {
        // Do nothing
    }

    @JavascriptInterface
    override fun presentDialog(presentDialogJsonString: String) {
        appJSInterface?.presentDialog(presentDialogJsonString)
    }

    @JavascriptInterface
    override fun startOMSession(sessionData: String) {
        appJSInterface?.startOMSession(sessionData)
    }

    @JavascriptInterface
    override fun endOMSession() {
        appJSInterface?.endOMSession()
    }

    /**
     * Helper function that notifies the ad's page ready timeout has been reached
     */
    override fun onPageReadyTimeout() {
        // A displayed ad, or one whose page is ready, is not reported or cleared when the page-ready timer fires.
        if (displayed || pageReadyCalled) {
            return
        }

        mraidPreloadedWebViewListener.let {
            // The client error is sent first, because clearWithError destroys the view.
            it.clientErrorController.sendClientError(ClientErrorType.HYPRErrorTypeUnspecified,
                    "Page load timeout. pageReady was not called for placement name - $placementName.",
                    3)
        }

        clearWithError("Page ready timer timed out during preload for $placementName. Clearing " +
                "from MRAID cache.")
    }

    /**
     * Helper function that notifies the preloaded ad's expiration timeout has been reached
     */
    override fun onHoldTimerTimeout() {
        // Expiry never tears down an ad that is already displayed.
        if (displayed) {
            return
        }

        clearWithError("Preloaded MRAID ad hold timer timed out for $placementName. Clearing " +
                "from MRAID cache.")
    }
}
