/*
 * Shows one web or MRAID offer in a full-screen web view, reusing a page preloaded for its
 * placement if there is one. onCreate wires the page to three handlers: PageListener gets the
 * primary page's load events, PageCalls the page's bridge calls and Mraid its MRAID requests, and
 * the bridge handlers relaunch their work on the main scope. A page-ready timeout, a page error,
 * an abort and a lost connection all end in showError, whose one dialog closes the ad as not
 * shown. The close button and back go through requestClose, which may ask first, then closeAd,
 * which sends the closed event once.
 */
package com.hyprmx.android.sdk.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.Uri
import android.provider.CalendarContract
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import actions.OnClickAction
import app.activity.tasks.AdWebViewClient
import app.activity.tasks.SafeWebView
import app.ad.config.CalendarRepeatRule
import app.ad.config.DialogConfig
import app.core.ExtendedAdContext
import app.listeners.FullScreenFileChooserListener
import app.listeners.HyprMXWebChromeClient
import app.listeners.PageReadyTimeoutListener
import app.presentation.WebViewPresentationEventController
import app.presentation.sendAppPaused
import app.presentation.sendAppResumed
import app.ui.MraidListener
import app.ui.Outcome
import app.utility.Utils
import com.hyprmx.android.sdk.analytics.AdClosedAction
import com.hyprmx.android.sdk.utility.HyprMXLog
import jsinterface.MraidEventListener
import kotlinx.coroutines.launch
import network.NetworkListener
import org.json.JSONException
import org.json.JSONObject
import placement.controller.PlacementImpl
import ui.CloseButton

/**
 * Shows a web or MRAID offer in a full-screen web view: the catalog frame URL, posted with the
 * offer's parameters. A page that does not finish loading in time, or fails, shows the error
 * dialog, whose OK closes the ad.
 */
open class HyprMXBaseFullScreenWebViewController(activity: Activity, module: ExtendedAdContext) :
    HyprMXBaseViewController(activity, module), PageReadyTimeoutListener, NetworkListener {

    /**
     * Either the placement's preloaded page view or a new one; lateinit, so it is read only after
     * onCreate has set it.
     */
    lateinit var webView: SafeWebView
    lateinit var closeButton: CloseButton
    /**
     * Built in onCreate from the web view; onResume, onPause and closeAd send the page its app and
     * close events through it.
     */
    private lateinit var presentationEvents: WebViewPresentationEventController
    /**
     * The file chooser callback a page is waiting on; set by openFileChooser, then answered once
     * and cleared in onActivityResult.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    /** Set once the page reports the ad complete (adDidComplete). */
    var complete = false

    override fun onCreate() {
        // Must run first: the base creates layout and sets it as the content view, and every view
        // below is added to it.
        super.onCreate()
        // An MRAID ad whose page was preloaded for its placement is shown in that page's view.
        val preloaded = if (ad.type != "mraid") null else module.placementName
            ?.let { module.placementController.getPlacement(it) as? PlacementImpl }
            ?.let { module.mraidController.getPreloadedWebView(it.id) }
        // Any null step (not MRAID, no placement name, a placement that is no PlacementImpl,
        // nothing preloaded for its id) leaves preloaded null, so a new view with the ad's user
        // agent is made.
        webView = preloaded ?: SafeWebView(activity, ad.userAgent)
        val client = module.webViewClient
        // The listener is set before the client is attached, so the primary page's load events
        // reach PageListener; a window opened later gets its own client.
        client.listener = PageListener()
        webView.webViewClient = client
        // The chrome client is given a file-chooser listener holding this controller;
        // openFileChooser below keeps the page's callback on it.
        webView.webChromeClient = HyprMXWebChromeClient(this).apply {
            fileChooserListener = FullScreenFileChooserListener(this@HyprMXBaseFullScreenWebViewController)
        }
        val pageCalls = PageCalls()
        // A preloaded view is marked displayed, its app and MRAID calls are routed to this screen,
        // and it is taken out of the MRAID controller's preloaded views.
        if (preloaded != null) {
            preloaded.displayed = true
            preloaded.appJSInterface = pageCalls
            preloaded.mraidJSInterface.listener = Mraid()
            module.mraidController.removePreloadedWebView(preloaded)
        } else if (ad.type == "mraid") {
            // A fresh MRAID page gets the context's bridge under the name mraidJSInterface, with
            // Mraid as its listener; a non-MRAID ad gets no MRAID bridge.
            module.mraidJSInterface.listener = Mraid()
            webView.addJavascriptInterface(module.mraidJSInterface, "mraidJSInterface")
        }
        // A preloaded page keeps the view's own interface, which forwards to pageCalls.
        webView.addJavascriptInterface(pageCalls, "AndroidOfferViewerJavascriptInterface")
        // The page fills the layout; the close button is added after it, so it is drawn above the
        // page.
        layout.addView(webView, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        closeButton = CloseButton(activity, true).apply {
            // Only the starting state: the page can change it later through setClosable or
            // useCustomClose.
            visibility = if (ad.showCloseButton) View.VISIBLE else View.GONE
            // Goes through requestClose, so an unfinished ad with a cancellation dialog asks
            // first.
            setOnClickListener { requestClose() }
        }
        layout.addView(closeButton, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            addRule(RelativeLayout.ALIGN_PARENT_TOP)
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        })
        presentationEvents = WebViewPresentationEventController(webView, this)
        // Paired with removeListener in onDestroy; only a lost connection acts, in
        // onConnectivityChanged.
        module.networkConnectionMonitor.addListener(this)
        // Skipped only when a preloaded page already reported ready; a fresh view gives null,
        // which is not true, so it starts. The timeout is in seconds, so 30 becomes 30000 ms
        // before onPageReadyTimeout shows the error.
        if (preloaded?.pageReadyCalled != true) module.pageReadyTimer.startPageReadyTimer(ad.offerInitiationTimeout * 1000L, this)
        // Only a fresh view loads the frame URL, with the URL-encoded catalog frame parameters as
        // the POST body; without a URL nothing loads, and the running timer ends in the error
        // dialog.
        if (preloaded == null) ad.catalogFrameUrl?.let { webView.postUrl(it, Utils.Converter.encode(module.catalogFrameParams).toByteArray()) }
    }

    override fun onResume() {
        // The view resumes at once while the page's resume event is sent from a coroutine on this
        // main scope; onPause mirrors this.
        webView.onResume()
        launch { presentationEvents.sendAppResumed() }
    }

    override fun onPause() {
        webView.onPause()
        launch { presentationEvents.sendAppPaused() }
    }

    override fun onDestroy() {
        // The network listener, timer and dialog are stopped first so no error shows after the
        // screen ends, then the page is destroyed; super last destroys any opened window and
        // cancels the scope, dropping pending launches.
        module.networkConnectionMonitor.removeListener(this)
        module.pageReadyTimer.cancelPageReadyTimer()
        module.internetConnectionDialog.dismissDialog()
        webView.destroy()
        super.onDestroy()
    }

    override fun onBackPressed() {
        when {
            // An opened window handles back first (super hands it to that window), then the page's
            // history, and only then a close request.
            navWebView != null -> super.onBackPressed()
            webView.canGoBack() -> webView.goBack()
            else -> requestClose()
        }
    }

    /**
     * Close and back: an ad that is not complete and has a cancellation dialog asks first; its exit
     * runs [close], its continue stays.
     */
    fun requestClose(close: () -> Unit = { closeAd(AdClosedAction.UNKNOWN) }) {
        val dialog = ad.cancellationDialog
        if (dialog == null || complete) return close()
        // With setCancelable(false), back or an outside touch cannot dismiss the question; the
        // user must pick exit or continue.
        AlertDialog.Builder(activity).setMessage(dialog.messageText).setCancelable(false)
            .setPositiveButton(dialog.exitText) { _, _ -> close() }
            .setNegativeButton(dialog.continueText, null)
            .show()
    }

    override fun closeAd(action: AdClosedAction, shown: Boolean) {
        // The base sets closed on the first close, so the page gets its closed event once even
        // when several close paths fire.
        if (!closed) presentationEvents.sendAdClosed()
        super.closeAd(action, shown)
    }

    /** A lost connection shows the error dialog, whose OK closes the ad. */
    override fun onConnectivityChanged(isConnected: Boolean) {
        // Relaunched on the main scope; regaining the connection does nothing, and a shown dialog
        // stays up.
        if (!isConnected) launch { showError() }
    }

    override fun onPageReadyTimeout() {
        showError()
    }

    /** Shows the error dialog; its OK closes the ad as not shown. */
    fun showError() {
        // The timer is cancelled first so it cannot fire again; the showing check makes a timeout,
        // page error, abort and lost connection together show one dialog.
        module.pageReadyTimer.cancelPageReadyTimer()
        if (module.internetConnectionDialog.isDialogShowing()) return
        module.internetConnectionDialog.showErrorDialog(activity, OnClickAction { closeAd(AdClosedAction.UNKNOWN, false) })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the file chooser's request is handled; parseResult turns the result into the picked
        // uris or null, and clearing the callback keeps it answered once.
        if (requestCode != FILE_CHOOSER_REQUEST) return
        filePathCallback?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data))
        filePathCallback = null
    }

    /** The primary page's events: finished stops the timer, errors show the dialog. */
    private inner class PageListener : AdWebViewClient.PageEventListener {
        override fun onPageFinished(url: String) {
            HyprMXLog.d("onPageFinished for url - $url")
            // A finished load stops the timer as pageReady does, so a page that never calls
            // pageReady still does not time out once loaded.
            module.pageReadyTimer.cancelPageReadyTimer()
        }

        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            HyprMXLog.e("onReceivedError called with description - $description for url - $failingUrl")
            // Any error the primary view's client reports opens the error dialog.
            showError()
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            // Page starts and link loading use the client's default handling.
            AdWebViewClient.PageEventListener.Defaults.handlePageStarted(view.context, url)
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
            AdWebViewClient.PageEventListener.Defaults.shouldOverrideUrlLoading(this, view, url)
    }

    /** The calls the ad's page makes on "AndroidOfferViewerJavascriptInterface"; they arrive off the main thread. */
    inner class PageCalls : MraidEventListener {
        @JavascriptInterface
        override fun pageReady() {
            // launch moves each call onto this main scope before it touches views, the timer or
            // shared flags.
            launch { module.pageReadyTimer.cancelPageReadyTimer() }
        }

        @JavascriptInterface
        override fun setClosable(closable: Boolean) {
            // True shows the close button and false hides it, the reverse of useCustomClose.
            launch { closeButton.visibility = if (closable) View.VISIBLE else View.GONE }
        }

        @JavascriptInterface
        override fun abort(message: String) {
            HyprMXLog.e("The ad aborted: $message")
            // An abort is logged and handled like a page error.
            launch { showError() }
        }

        @JavascriptInterface
        override fun adDidComplete() {
            // From then on requestClose closes without the cancellation dialog.
            launch { complete = true }
        }

        @JavascriptInterface
        override fun payoutComplete() {
            // The reward goes to the activity result listener; the ad stays open.
            launch { module.activityResultListener.onAdRewarded() }
        }

        @JavascriptInterface
        override fun closeAd() {
            // The page's own close skips requestClose, so no cancellation dialog is shown.
            launch { closeAd(AdClosedAction.UNKNOWN) }
        }

        /** Nothing in the library reads a trampoline, recovery parameters or a SeltaNex start from the page. */
        @JavascriptInterface
        override fun setTrampoline(trampoline: String) {}

        @JavascriptInterface
        override fun setRecoveryPostParameters(params: String) {}

        @JavascriptInterface
        override fun startSeltanex(seltaNexJsonString: String) {}

        /** A dialog with the page's title, message and one button per entry, whose script runs in the page. */
        @JavascriptInterface
        override fun presentDialog(presentDialogJsonString: String) {
            launch {
                val config = try {
                    DialogConfig.parse(presentDialogJsonString)
                } catch (e: JSONException) {
                    // Unparseable JSON is logged and no dialog is shown.
                    return@launch HyprMXLog.e("Invalid dialog: $presentDialogJsonString")
                }
                val buttons = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
                val dialog = AlertDialog.Builder(activity).setTitle(config.title).setMessage(config.message).setView(buttons).create()
                // Buttons stack vertically in the order given; with no buttons list the dialog has
                // only its title and message.
                config.buttons?.forEach { button ->
                    buttons.addView(Button(activity).apply {
                        text = button.name
                        setOnClickListener {
                            // Dismisses before running the button's script in the primary page; a
                            // button without a script only dismisses.
                            dialog.dismiss()
                            button.script?.let { webView.evaluateJavascript(it, null) }
                        }
                    })
                }
                dialog.show()
            }
        }

        /** The OM session's class stays out of the build (README), so the page cannot start one. */
        @JavascriptInterface
        override fun startOMSession(sessionData: String) {}

        @JavascriptInterface
        override fun endOMSession() {
            // Without an open measurement controller nothing happens.
            launch { module.openMeasurementController?.endSession() }
        }
    }

    /** What an MRAID ad asks of the screen; JS calls arrive off the main thread. */
    private inner class Mraid : MraidListener {
        /** Opens the calendar's insert screen with the event; a malformed event or no calendar app is logged. */
        override fun createCalendarEvent(params: String) {
            launch {
                try {
                    // The start is required: a missing start throws JSONException, which is
                    // logged, and no screen opens.
                    val event = JSONObject(params)
                    val intent = Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                        .putExtra(CalendarContract.Events.TITLE, event.optString("description"))
                        .putExtra(CalendarContract.Events.DESCRIPTION, event.optString("summary"))
                        .putExtra(CalendarContract.Events.EVENT_LOCATION, event.optString("location"))
                        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, CalendarRepeatRule.time(event.getString("start")))
                    // An empty or missing end adds no end time; a recurrence becomes an RRULE only
                    // when it parses to Success, so a bad one leaves a single event.
                    event.optString("end").takeIf { it.isNotEmpty() }?.let { intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, CalendarRepeatRule.time(it)) }
                    (CalendarRepeatRule.parse(event.optJSONObject("recurrence")?.toString()) as? Outcome.Success)
                        ?.let { intent.putExtra(CalendarContract.Events.RRULE, it.value.toRRule()) }
                    // Without a calendar app this throws ActivityNotFoundException, which is
                    // logged below.
                    activity.startActivity(intent)
                } catch (e: JSONException) {
                    HyprMXLog.e("Invalid calendar event $params: ${e.message}")
                } catch (e: ActivityNotFoundException) {
                    HyprMXLog.e("No calendar app for the event: $params")
                }
            }
        }

        override fun playVideo(url: String) {
            // The video opens in its own player activity over this screen.
            launch { activity.startActivity(HyprMXVideoPlayerActivity.intent(activity, url)) }
        }

        override fun storePicture(uri: String) {
            // Only a Failure is logged; a Success's value is not used.
            launch { (module.storePictureManager.storePicture(uri) as? Outcome.Failure)?.let { HyprMXLog.e("storePicture failed: ${it.message}") } }
        }

        override fun close() {
            // Like the page's closeAd, this closes without the cancellation dialog.
            launch { closeAd(AdClosedAction.UNKNOWN) }
        }

        override fun open(url: String) {
            // Loads the URL in a new closable window opened over the ad; closeNavWebView removes
            // it again.
            launch { openNavWebView()?.webView?.loadUrl(url) }
        }

        override fun useCustomClose(isCustom: Boolean) {
            // A custom close hides the native button, leaving the page to draw its own; false
            // shows it again.
            launch { closeButton.visibility = if (isCustom) View.GONE else View.VISIBLE }
        }

        override fun setOrientationProperties(allowOrientationChange: Boolean, forceOrientation: String) {
            launch {
                // The forced value wins over the flag: "portrait" or "landscape" locks to the
                // sensor variant, otherwise allowOrientationChange frees rotation, and ("none",
                // false) leaves the current setting unchanged.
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
        /**
         * The request code that onActivityResult matches to find the chooser's result.
         */
        const val FILE_CHOOSER_REQUEST = 1

        /** Opens the system file chooser for a page; [callback] gets the result in onActivityResult. */
        @JvmStatic
        fun openFileChooser(controller: HyprMXBaseFullScreenWebViewController, callback: ValueCallback<Array<Uri>>): Boolean {
            // An earlier request still waiting is answered with null first, so its page is not
            // left waiting.
            controller.filePathCallback?.onReceiveValue(null)
            controller.filePathCallback = callback
            // Any openable file of any type, offered through a system chooser.
            val intent = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
            return try {
                controller.activity.startActivityForResult(Intent.createChooser(intent, null), FILE_CHOOSER_REQUEST)
                true
            } catch (e: ActivityNotFoundException) {
                // With no app to pick a file, the callback is dropped and false tells the caller
                // the chooser did not open.
                controller.filePathCallback = null
                false
            }
        }
    }
}
