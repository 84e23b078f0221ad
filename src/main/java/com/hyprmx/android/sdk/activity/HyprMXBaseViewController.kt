package com.hyprmx.android.sdk.activity

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.view.ViewGroup
import android.widget.RelativeLayout
import app.activity.tasks.AdWebViewClient
import app.activity.tasks.SafeWebView
import app.ad.config.Ad
import app.core.ExtendedAdContext
import app.webview.nav.ClosableNavWebView
import com.hyprmx.android.sdk.analytics.AdClosedAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Shows one offer in [HyprMXOfferViewerActivity]: it owns the screen's root layout, the closable
 * window that a page may open over the ad, and the way the ad closes.
 */
open class HyprMXBaseViewController(
    @JvmField val activity: Activity,
    @JvmField val module: ExtendedAdContext
) : CoroutineScope by MainScope() {

    val ad: Ad
        get() = module.ad

    lateinit var layout: RelativeLayout

    /** The window a page opened, shown over the ad until it is closed. */
    var navWebView: ClosableNavWebView? = null
        private set

    var closed = false
        private set

    open fun onCreate() {
        layout = RelativeLayout(activity)
        layout.setBackgroundColor(Color.BLACK)
        activity.setContentView(layout)
    }

    open fun onResume() {}

    open fun onPause() {}

    open fun onConfigurationChanged(newConfig: Configuration) {}

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    open fun onDestroy() {
        navWebView?.webView?.destroy()
        cancel()
    }

    /** Back goes back in the opened window, else closes the ad. */
    open fun onBackPressed() {
        val nav = navWebView
        if (nav != null) {
            nav.handleBack(this)
        } else {
            closeAd(AdClosedAction.UNKNOWN)
        }
    }

    /** Whether a page may open a new window: one at a time, while the ad is open. */
    fun canOpenNavWebView(): Boolean = navWebView == null && !closed

    /** Opens the closable window over the ad, with its own client, and returns it. */
    fun openNavWebView(): ClosableNavWebView? =
        ClosableNavWebView.factory(activity, this, SafeWebView(activity, ad.userAgent), AdWebViewClient()).also {
            layout.addView(it, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            navWebView = it
        }

    /** Closes the window a page opened and shows the ad again. */
    fun closeNavWebView(byUser: Boolean) {
        // Destroyed while attached: its real destroy is posted to the view, which a detached view never runs.
        navWebView?.let {
            it.webView.destroy()
            layout.removeView(it)
        }
        navWebView = null
    }

    /**
     * Reports how the ad closed and its dismissal (false when it could not be shown), then ends
     * the screen; runs once.
     */
    open fun closeAd(action: AdClosedAction, shown: Boolean = true) {
        if (closed) return
        closed = true
        val tracking = module.adProgressTracking
        module.scope.launch { tracking.updateAdClosedAction(action) }
        module.activityResultListener.onAdDismissed(shown)
        activity.finish()
    }
}
