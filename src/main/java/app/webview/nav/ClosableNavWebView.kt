/*
 * Builds a vertical black layout with a 45 dp bar holding a back button above a web view that
 * fills the rest of the space. During construction a PageEventListener is installed on the
 * supplied AdWebViewClient, and only then is the client attached to the web view. From then on,
 * load errors, render failures and matched page starts lead to
 * HyprMXBaseViewController.closeNavWebView. handleBack steps back through page history and closes
 * only when no history is left. The companion factory wraps the constructor as a function value.
 */
package app.webview.nav

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.activity.tasks.AdWebViewClient
import app.activity.tasks.AdWebViewClient.PageEventListener
import app.activity.tasks.AdWebViewClient.PageEventListener.Defaults
import app.activity.tasks.SafeWebView
import com.hyprmx.android.sdk.activity.HyprMXBaseViewController
import com.hyprmx.android.sdk.utility.HyprMXLog
import ui.CloseButton

/**
 * webView and webViewClient come from the caller; setupWebView overwrites whatever listener the
 * client had before.
 */
class ClosableNavWebView(context: Context, baseViewController: HyprMXBaseViewController, val webView: SafeWebView, val webViewClient: AdWebViewClient) : LinearLayout(context) {

    init {
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(Color.BLACK)

        val navBar = RelativeLayout(context)
        navBar.setBackgroundColor(Color.BLACK)
        val backButtonParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
            addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            // Converts 10 dp to pixels, so the button keeps the same physical gap from the bar's
            // left edge on every density.
            setMargins(Defaults.dpToPx(10, context), 0, 0, 0)
        }

        val backButton = CloseButton(context)
        // The back button calls closeNavWebView(true) directly, the same call handleBack makes once history is
        // empty, so it skips page history.
        backButton.setOnClickListener { baseViewController.closeNavWebView(true) }
        navBar.addView(backButton, backButtonParams)

        webView.setBackgroundColor(Color.BLACK)

        setupWebView(baseViewController)

        val navBarParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            Defaults.dpToPx(45, context)
        )
        // The bar is added before the web view, so in this vertical layout it sits above the page.
        addView(navBar, navBarParams)
        val webViewParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        addView(webView, webViewParams)
    }

    /**
     * Sets the listener before assigning the client to the web view, so page events are handled
     * from the first load onward.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView(baseViewController: HyprMXBaseViewController) {
        webView.settings.setSupportMultipleWindows(false)
        webViewClient.listener = object : PageEventListener {
            override fun onPageFinished(url: String) {}

            // Goes through handleBack, so a load error returns to the previous page when there is
            // one and closes with true only when history is empty.
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                HyprMXLog.e("Error loading url, $failingUrl with error message, $description")
                handleBack(baseViewController)
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                // Loading about:blank first stops the matched page from rendering before closeNavWebView(false)
                // runs.
                if (Defaults.handlePageStarted(context, url)) {
                    view.loadUrl("about:blank")
                    baseViewController.closeNavWebView(false)
                }
            }

            // Leaves URL overriding to the shared defaults.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = Defaults.shouldOverrideUrlLoading(this, view, url)

            // A render failure always blanks the view and closes with false; history is not
            // consulted.
            override fun onRenderFailed(view: WebView) {
                view.loadUrl("about:blank")
                baseViewController.closeNavWebView(false)
            }
        }
        webView.webViewClient = webViewClient
    }

    /**
     * Returns true in both branches, whether it went back a page or closed the view.
     */
    fun handleBack(baseViewController: HyprMXBaseViewController): Boolean {
        if (webView.canGoBack()) {
            HyprMXLog.d("HyprMXWebViewWithClosableNavBar WebView going back. WebView going back.")
            webView.goBack()
        } else {
            HyprMXLog.d("HyprMXWebViewWithClosableNavBar - hiding and showing primary.")
            baseViewController.closeNavWebView(true)
        }
        return true
    }

    companion object {
        @JvmField
        val factory: (Activity, HyprMXBaseViewController, SafeWebView, AdWebViewClient) -> ClosableNavWebView =
            { activity, baseViewController, webView, client ->
                ClosableNavWebView(activity, baseViewController, webView, client)
            }
    }
}
