/*
 * Builds a ClosableNavWebView from an activity, base view controller, web view and client, passing
 * all four to its constructor unchanged and in order.
 */
package app.cache.init

import android.app.Activity
import app.webview.nav.ClosableNavWebView
import app.activity.tasks.AdWebViewClient
import app.activity.tasks.SafeWebView
import com.hyprmx.android.sdk.activity.HyprMXBaseViewController

/**
 * Implementing the four-argument function type lets this object be passed wherever such a factory
 * lambda is expected.
 */
internal object PresenterFactory : (
        Activity,
        HyprMXBaseViewController,
        SafeWebView,
        AdWebViewClient
        ) -> ClosableNavWebView {
    override fun invoke(
        activity: Activity,
        baseViewController: HyprMXBaseViewController,
        webView: SafeWebView,
        client: AdWebViewClient,
    ): ClosableNavWebView = ClosableNavWebView(activity, baseViewController, webView, client)
}
