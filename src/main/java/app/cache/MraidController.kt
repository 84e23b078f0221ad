/*
 * Keeps the preloaded MRAID web views in one plain mutable list, found by placement id. Lookups
 * and removals first assert that they run on the main thread, since the list has no locking. A
 * preloaded web view that clears itself reaches removePreloadedWebView through the clearWebView
 * listener callback.
 */
package app.cache

import android.content.Context
import android.os.Looper
import app.power.PowerSaveModeListener
import app.preload.MraidPreloadWebView
import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import com.hyprmx.android.sdk.assert_.ThreadAssert
import com.hyprmx.android.sdk.model.ParameterCollectorIf

/**
 * Holds the MRAID ads preloaded in hidden web views, one per placement.
 */
class MraidController(
    val context: Context,
    val queryParameters: ParameterCollectorIf,
    override val clientErrorController: ClientErrorControllerIf,
    val powerSaveModeListener: PowerSaveModeListener,
    private val threadAssert: ThreadAssert
) : MraidPreloadWebView.Listener {

    val handlerLooper: Looper = Looper.getMainLooper()

    val preloadedWebViews: MutableList<MraidPreloadWebView> = mutableListOf()

    fun getPreloadedWebView(placementId: Long): MraidPreloadWebView? {
        threadAssert.runningOnMainThread()
        // If two web views share a placement id, the one earlier in the list is returned; with no
        // match the result is null.
        return preloadedWebViews.firstOrNull { it.placementId == placementId }
    }

    fun removePreloadedWebView(webView: MraidPreloadWebView) {
        threadAssert.runningOnMainThread()
        preloadedWebViews.remove(webView)
    }

    override fun clearWebView(webView: MraidPreloadWebView) {
        removePreloadedWebView(webView)
    }
}
