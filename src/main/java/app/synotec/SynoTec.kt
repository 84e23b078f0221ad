package app.synotec

import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import com.hyprmx.android.R
import com.hyprmx.android.sdk.utility.HyprMXLog
import com.hyprmx.android.sdk.webview.SynoTecContract

/**
 * Concrete class handling an HTML web view that can be shown and hidden.
 *
 * This 'container' that the web view is in must be a [LinearLayout] which must have
 * a [WebView] with the id `hyprmx_webview`, as well as a close button with the id
 * `hyprmx_close_button`
 *
 * @param webViewContainer layout holding the web view and its close button
 */
class SynoTec(webViewContainer: LinearLayout) : SynoTecContract.View {

    // flag that will clear the web view history after the next load finishes
    var historyClearPending: Boolean = false

    /**
     * Assigned by the presenter's constructor; a close click before that throws.
     */
    override lateinit var presenter: SynoTecContract.Presenter

    /**
     * Construction fails if the container has no hyprmx_webview child.
     */
    override val webView: WebView = webViewContainer.findViewById(R.id.hyprmx_webview)

    override val container: LinearLayout = webViewContainer

    init {
        // Fit wide pages to the view width instead of showing them at desktop zoom.
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true

        webView.settings.javaScriptEnabled = true

        webView.settings.domStorageEnabled = true

        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // the history is cleared once the load that set the flag has finished,
                // so the previous pages (e.g. about:blank) can't be reached with back
                if (historyClearPending) {
                    historyClearPending = false
                    webView.clearHistory()
                }
                super.onPageFinished(view, url)
            }
        }

        // Same layout rule as the web view: construction fails without hyprmx_close_button.
        val closeButton = webViewContainer.findViewById<ImageView>(R.id.hyprmx_close_button)
        closeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                HyprMXLog.d("Closing new window.")
                presenter.hide()
            }
        })
    }
}
