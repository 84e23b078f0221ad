/*
 * A WebView set up for JavaScript, DOM storage, wide viewport, autoplay media and cookies, which
 * tracks added JavaScript interface names and, once destroyed, logs and ignores further loads and
 * interface changes. Destroy blanks the page, pauses, drops child views, interfaces, listener and
 * clients, then posts the real teardown to the view's message queue. It also keeps the URL of the
 * last stopLoading until history is cleared and tells a listener only when visibility really
 * flips.
 */
package app.activity.tasks

import android.content.Context
import android.os.Build
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import com.hyprmx.android.sdk.utility.HyprMXLog

/**
 * WebView that tracks its JavaScript interfaces and ignores calls made after it has been destroyed.
 *
 * @param context the context in which to display the webview
 */
open class SafeWebView(context: Context, val userAgent: String?) : WebView(context) {

    /**
     * URL current at the last stopLoading call; clearHistory resets it to null.
     */
    var cancelledUrl: String? = null
        private set
    /**
     * Seeded from the view's state at construction, so the listener fires only on a real change.
     */
    private var visible = visibility == VISIBLE
    private var destroyed = false
    /**
     * Lets duplicates be skipped and lets destroy remove each added interface.
     */
    private val jsInterfaces: MutableSet<String> = HashSet()
    var visibilityChangedListener: ((Boolean) -> Unit)? = null

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true
        settings.displayZoomControls = false
        settings.builtInZoomControls = true
        settings.setSupportMultipleWindows(true)

        @Suppress("DEPRECATION")
        settings.setAppCacheEnabled(true)

        @Suppress("DEPRECATION")
        settings.setAppCachePath(context.cacheDir.absolutePath)
        // A null or blank value keeps the WebView's default user agent.
        if (!userAgent.isNullOrBlank()) {
            settings.userAgentString = userAgent
        }
        settings.mediaPlaybackRequiresUserGesture = false

        // From API 21 third-party cookies are set per WebView; older versions only get the global
        // cookie switch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
        } else {
            CookieManager.getInstance().setAcceptCookie(true)
        }
    }

    private fun clearJsInterfaces() {
        for (jsInterface in jsInterfaces) {
            super.removeJavascriptInterface(jsInterface)
        }
        jsInterfaces.clear()
    }

    override fun addJavascriptInterface(jsInterface: Any, jsInterfaceName: String) {
        if (destroyed) {
            HyprMXLog.e("addJavascriptInterface called when webview destroyed")
        } else {
            // add returns false for a known name, so a second object under that name is not
            // registered.
            if (jsInterfaces.add(jsInterfaceName)) {
                super.addJavascriptInterface(jsInterface, jsInterfaceName)
            }
        }
    }

    override fun destroy() {
        if (destroyed) {
            HyprMXLog.e("Multiple calls to on HyprMXWebView.destroy().  Ignoring.")
        } else {
            // destroyed is still false at this point, so this load passes the guard in loadUrl.
            loadUrl("about:blank")
            onPause()
            removeAllViews()
            clearJsInterfaces()
            destroyed = true
            visibilityChangedListener = null
            webChromeClient = null
            webViewClient = null

            // Defer the actual destroy to the message queue
            post {
                super.destroy()
            }
        }
    }

    override fun loadUrl(url: String) {
        if (destroyed) {
            HyprMXLog.e("Load URL called when webview destroyed")
        } else {
            super.loadUrl(url)
        }
    }

    override fun removeJavascriptInterface(jsInterfaceName: String) {
        if (destroyed) {
            HyprMXLog.e("removeJavascriptInterface called when webview destroyed")
        } else {
            // Names never added through this class are not passed on.
            if (jsInterfaces.remove(jsInterfaceName)) {
                super.removeJavascriptInterface(jsInterfaceName)
            }
        }
    }

    override fun clearHistory() {
        cancelledUrl = null
        super.clearHistory()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        val userVisible = visibility == VISIBLE

        if (userVisible != visible) {
            visible = userVisible
            visibilityChangedListener?.invoke(userVisible)
        }
    }

    override fun stopLoading() {
        HyprMXLog.d("stopLoading called for $url")
        cancelledUrl = url
        super.stopLoading()
    }
}
