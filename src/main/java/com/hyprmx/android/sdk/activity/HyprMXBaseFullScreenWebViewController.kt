package com.hyprmx.android.sdk.activity

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.RelativeLayout
import actions.OnClickAction
import app.activity.tasks.JsEvaluator
import app.activity.tasks.SafeWebView
import app.core.ExtendedAdContext
import app.listeners.FullScreenFileChooserListener
import app.listeners.HyprMXWebChromeClient
import app.listeners.PageReadyTimeoutListener
import app.ui.MraidListener
import app.ui.Result2
import app.utility.Utils
import com.hyprmx.android.sdk.analytics.AdClosedAction
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.launch
import ui.CloseButton

/**
 * Shows a web or MRAID offer in a full-screen web view: the catalog frame URL, posted with the
 * offer's parameters. A page that does not finish loading in time, or fails, shows the error
 * dialog, whose OK closes the ad.
 */
open class HyprMXBaseFullScreenWebViewController(activity: Activity, module: ExtendedAdContext) :
    HyprMXBaseViewController(activity, module), PageReadyTimeoutListener {

    lateinit var webView: SafeWebView
    lateinit var closeButton: CloseButton
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    override fun onCreate() {
        super.onCreate()
        webView = SafeWebView(activity, ad.userAgent)
        val client = module.layoutInfo
        client.listener = PageListener()
        webView.webViewClient = client
        webView.webChromeClient = HyprMXWebChromeClient(this).apply {
            fileChooserListener = FullScreenFileChooserListener(this@HyprMXBaseFullScreenWebViewController)
        }
        if (ad.type == "mraid") {
            module.environment.listener = Mraid()
            webView.addJavascriptInterface(module.environment, "mraidJSInterface")
        }
        layout.addView(webView, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        closeButton = CloseButton(activity, true).apply {
            visibility = if (ad.showCloseButton) View.VISIBLE else View.GONE
            setOnClickListener { closeAd(AdClosedAction.UNKNOWN) }
        }
        layout.addView(closeButton, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            addRule(RelativeLayout.ALIGN_PARENT_TOP)
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        })
        module.clock.startPageReadyTimer(ad.offerInitiationTimeout * 1000L, this)
        ad.catalogFrameUrl?.let { webView.postUrl(it, Utils.Converter.encode(module.scenario).toByteArray()) }
    }

    override fun onResume() {
        webView.onResume()
    }

    override fun onPause() {
        webView.onPause()
    }

    override fun onDestroy() {
        module.clock.cancelPageReadyTimer()
        module.secrets.dismissDialog()
        webView.destroy()
        super.onDestroy()
    }

    override fun onBackPressed() {
        if (navWebView == null && webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    override fun onPageReadyTimeout() {
        showError()
    }

    /** Shows the error dialog; its OK closes the ad as not shown. */
    fun showError() {
        module.clock.cancelPageReadyTimer()
        if (module.secrets.isDialogShowing()) return
        module.secrets.showErrorDialog(activity, OnClickAction { closeAd(AdClosedAction.UNKNOWN, false) })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != FILE_CHOOSER_REQUEST) return
        filePathCallback?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data))
        filePathCallback = null
    }

    /** The primary page's events: finished stops the timer, errors show the dialog. */
    private inner class PageListener : JsEvaluator.Dimens {
        override fun onPageFinished(url: String) {
            HyprMXLog.d("onPageFinished for url - $url")
            module.clock.cancelPageReadyTimer()
        }

        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            HyprMXLog.e("onReceivedError called with description - $description for url - $failingUrl")
            showError()
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            JsEvaluator.Dimens.DimensConverter.a(view.context, url)
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
            JsEvaluator.Dimens.DimensConverter.a(this, view, url)
    }

    /** What an MRAID ad asks of the screen; JS calls arrive off the main thread. */
    private inner class Mraid : MraidListener {
        override fun createCalendarEvent(params: String) {
            HyprMXLog.d("createCalendarEvent is not supported: $params")
        }

        override fun playVideo(url: String) {
            launch { activity.startActivity(HyprMXVideoPlayerActivity.intent(activity, url)) }
        }

        override fun storePicture(uri: String) {
            launch { (module.webViewFactory.storePicture(uri) as? Result2.Failure)?.let { HyprMXLog.e("storePicture failed: ${it.message}") } }
        }

        override fun close() {
            launch { closeAd(AdClosedAction.UNKNOWN) }
        }

        override fun open(url: String) {
            launch { A()?.webView?.loadUrl(url) }
        }

        override fun useCustomClose(isCustom: Boolean) {
            launch { closeButton.visibility = if (isCustom) View.GONE else View.VISIBLE }
        }

        override fun setOrientationProperties(allowOrientationChange: Boolean, forceOrientation: String) {
            launch {
                activity.requestedOrientation = when {
                    forceOrientation == "portrait" -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                    forceOrientation == "landscape" -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    allowOrientationChange -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                    else -> activity.requestedOrientation
                }
            }
        }
    }

    companion object {
        const val FILE_CHOOSER_REQUEST = 1

        /** Opens the system file chooser for a page; [callback] gets the result in onActivityResult. */
        @JvmStatic
        fun a(controller: HyprMXBaseFullScreenWebViewController, callback: ValueCallback<Array<Uri>>): Boolean {
            controller.filePathCallback?.onReceiveValue(null)
            controller.filePathCallback = callback
            val intent = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
            return try {
                controller.activity.startActivityForResult(Intent.createChooser(intent, null), FILE_CHOOSER_REQUEST)
                true
            } catch (e: ActivityNotFoundException) {
                controller.filePathCallback = null
                false
            }
        }
    }
}
