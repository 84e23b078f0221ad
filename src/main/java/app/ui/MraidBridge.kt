/*
 * Exposes methods to JavaScript in a WebView and forwards each call, arguments unchanged, to the
 * current listener. While listener is null, every call does nothing, so calls made before a
 * listener is set or after it is cleared are dropped. WebView runs these bridge calls on its own
 * background thread, not the main thread.
 */
package app.ui

import android.webkit.JavascriptInterface

class MraidBridge {
    var listener: MraidListener? = null

    @JavascriptInterface
    fun createCalendarEvent(params: String) {
        listener?.createCalendarEvent(params)
    }

    @JavascriptInterface
    fun playVideo(url: String) {
        listener?.playVideo(url)
    }

    @JavascriptInterface
    fun storePicture(uri: String) {
        listener?.storePicture(uri)
    }

    @JavascriptInterface
    fun close() {
        listener?.close()
    }

    @JavascriptInterface
    fun open(url: String) {
        listener?.open(url)
    }

    @JavascriptInterface
    fun useCustomClose(isCustom: Boolean) {
        listener?.useCustomClose(isCustom)
    }

    @JavascriptInterface
    fun setOrientationProperties(allowOrientationChange: Boolean, forceOrientation: String) {
        listener?.setOrientationProperties(allowOrientationChange, forceOrientation)
    }
}
