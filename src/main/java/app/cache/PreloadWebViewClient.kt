package app.cache

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.preload.MraidPreloadWebView

/**
 * A preload whose page fails to load is cleared from the MRAID cache.
 */
class PreloadWebViewClient(private val webView: MraidPreloadWebView) : WebViewClient() {
    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        if (request.isForMainFrame) {
            webView.clearWithError("Preload page failed to load: ${error.description}")
        }
    }
}
