package app.listeners

import com.hyprmx.android.sdk.activity.HyprMXBaseFullScreenWebViewController

/** Hands a web page's file-chooser request to the full-screen controller that shows the page. */
class FullScreenFileChooserListener(val controller: HyprMXBaseFullScreenWebViewController) :
    HyprMXWebChromeClient.FileChooserListener
