package app.listeners

import android.graphics.Bitmap
import android.net.Uri
import android.os.Message
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.hyprmx.android.sdk.activity.HyprMXBaseFullScreenWebViewController
import com.hyprmx.android.sdk.activity.HyprMXBaseViewController
import com.hyprmx.android.sdk.utility.HyprMXLog

class HyprMXWebChromeClient(
    @JvmField val baseViewController: HyprMXBaseViewController
) : WebChromeClient() {
    /** Listener module for file chooser event */
    @JvmField var fileChooserListener: FileChooserListener? = null

    /**
     * create a new browser window
     * @param view the webview requesting a new window be created
     * @param isDialog true if this request is for a dialog window
     * @param isUserGesture true if this request was initiated by a user gesture such as a button click
     * @param resultMsg the message to send when once a new WebView has been created
     * @return boolean indicating if the request was handled by this method
     */
    override fun onCreateWindow(
        view: WebView,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message
    ): Boolean {
        HyprMXLog.d("onCreateWindow called from HyprMXWebChromeClient")
        if (baseViewController.canOpenNavWebView()) {
            baseViewController.openNavWebView()?.let {
                // The message target reads the new WebView from this transport, so setWebView must
                // run before sendToTarget.
                val transport = resultMsg.obj as WebView.WebViewTransport
                transport.setWebView(it.webView)
                resultMsg.sendToTarget()
            }
            // True whenever canOpenNavWebView() holds, even if openNavWebView() gives null and no WebView is handed over.
            return true
        }

        return false
    }

    /**
     * called to handle a request to pick a file for upload
     * @param webView the WebView that called the request for a file
     * @param filePathCallback the callback to inform the WebView which file(s) were selected
     * @param fileChooserParams the parameters for the file selection
     * @return boolean indicating if the request was handled by this method
     */
    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean {
        fileChooserListener?.let {
            // Throws ClassCastException if a FileChooserListener of any other type is set.
            val listener = it as FullScreenFileChooserListener
            if (HyprMXBaseFullScreenWebViewController.openFileChooser(listener.controller, filePathCallback)) {
                return true
            }
        }
        // False tells the WebView that this client will not invoke filePathCallback, so its
        // default handling applies.
        return false
    }

    /**
     * Returns the default poster for videos loaded within the webview
     * @return the poster from the superclass, or a blank 10x10 bitmap if there is none
     */
    override fun getDefaultVideoPoster(): Bitmap =
        super.getDefaultVideoPoster() ?: Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)

    /**
     * Interface to act as a listener when the file chooser event is invoked
     */
    interface FileChooserListener
}
