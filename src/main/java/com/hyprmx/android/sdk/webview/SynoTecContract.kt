package com.hyprmx.android.sdk.webview

import android.webkit.WebView
import android.widget.LinearLayout

/** The in-app web panel: its view, its presenter and the screen that hosts it. */
interface SynoTecContract {
    interface View {
        var presenter: Presenter
        val webView: WebView
        val container: LinearLayout
    }

    interface Presenter {
        val view: View
        fun showUrl(url: String)
        fun handleBackPress(): Boolean
        fun hide()
    }

    interface ParentPresenter {
        fun onWebViewShown()
        fun onWebViewHidden()
    }
}
