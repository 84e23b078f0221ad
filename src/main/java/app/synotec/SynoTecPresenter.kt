package app.synotec

import android.view.View
import com.hyprmx.android.sdk.utility.HyprMXLog
import com.hyprmx.android.sdk.webview.SynoTecContract

/**
 * MVP presenter for mediating between the [SynoTecContract.View] and its parent presenter.
 * This class is responsible for managing the UI state of the web view.
 */
class SynoTecPresenter(
    override val view: SynoTecContract.View,
    private val parentPresenter: SynoTecContract.ParentPresenter
) : SynoTecContract.Presenter {

    /**
     * Registers itself on the view so the close button can call hide(); the view's presenter is
     * lateinit and a click before this would throw.
     */
    init {
        view.presenter = this
    }

    /**
     * Show the web view and load [url] in the web view.
     *
     * @param [url] a web (i.e. starting with http or https) url to load in the web view
     */
    override fun showUrl(url: String) {
        // Other schemes are only logged; the view stays as it was and the parent is not notified.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            (view as SynoTec).apply {
                // Set before loading so history is cleared once this page finishes, leaving no
                // earlier page for back to reach.
                historyClearPending = true
                webView.loadUrl(url)
                container.visibility = View.VISIBLE
            }
            parentPresenter.onWebViewShown()
        } else {
            HyprMXLog.w("URL($url) does not start with http or https")
        }
    }

    /**
     * Should be called when the app has detected a back press, will handle the
     * back press for the web view if it is shown.
     *
     * @return true if the back press has been handled by the web view, false otherwise
     */
    override fun handleBackPress(): Boolean =
        if (view.container.visibility == View.VISIBLE) {
            if (view.webView.canGoBack()) {
                view.webView.goBack()
                true
            } else {
                // With no history left, back closes the view and still counts as handled.
                hide()
                true
            }
        } else {
            false
        }

    /**
     * Hide the web view
     */
    override fun hide() {
        (view as SynoTec).apply {
            historyClearPending = true
            // Loading a blank page stops the current one and clears history, so the next showUrl
            // starts fresh.
            webView.loadUrl("about:blank")
            container.visibility = View.GONE
        }
        parentPresenter.onWebViewHidden()
    }
}
