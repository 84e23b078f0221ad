/*
 * Extends the full-screen web view controller for web traffic offers. It lays out a header above
 * the web view and a footer below it, hides the base close button, and starts
 * TrampolineSubscriptionTask with this controller. handleLoadResult takes each LoadResult: a
 * success starts progress tracking, begins a once-a-second loop that reports seconds in view from
 * a stopwatch that runs only while resumed, and shows the trampoline's first URL. The header's
 * next button steps through the URLs with showPage. Close passes SeltaNexDismissTask to
 * requestClose, and finish runs SeltaNexAdClosedTask. Once setDismissing sets the flag, later
 * results are ignored.
 */
package com.hyprmx.android.sdk.activity

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.activity.tasks.AdWebViewClient
import app.activity.tasks.SeltaNexAdClosedTask
import app.activity.tasks.SeltaNexDismissTask
import app.activity.tasks.TrampolineSubscriptionTask
import app.ad.config.WrappedAd
import app.core.ExtendedAdContext
import app.sdk.tasks.AppUtils
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import navigation.HeaderPresenter
import navigation.NavigationPresenter
import navigation.SeltaNexHeaderPresenter
import navigation.SeltaNexHeaderView
import timing.Stopwatch
import tracking.LoadResult
import tracking.SampledEventTracker
import ui.CloseButton

/**
 * Shows a web traffic offer: the SeltaNex header over the web view, the footer under it, and the
 * trampoline's pages one after another (next, then finish). Close dismisses the ad and finish
 * closes it; a trampoline error shows the error dialog. The seconds in view go to the trampoline's
 * SampledEventTracker (duration updates).
 */
class HyprMXSeltaNexViewController(activity: Activity, module: ExtendedAdContext) :
    HyprMXBaseFullScreenWebViewController(activity, module), NavigationPresenter {

    /**
     * Read from the module's trampoline channel on each access.
     */
    val loadResults: ReceiveChannel<LoadResult>
        get() = module.trampolineChannel

    /**
     * Assigned in onCreate; reading it earlier throws.
     */
    lateinit var header: HeaderView
    private var urls: List<String> = emptyList()
    /**
     * Index into urls of the page on screen; next asks for page + 1, and showPage ignores an index
     * past the end.
     */
    private var page = 0
    private var dismissing = false

    /** The time the ad has been in view: it runs while the screen is resumed. */
    private val stopwatch = Stopwatch()

    /** Set while the user's dismissal closes the ad; trampoline results are then ignored. */
    fun setDismissing(dismissing: Boolean) {
        this.dismissing = dismissing
    }

    override fun onCreate() {
        super.onCreate()
        val wrappedAd = ad as WrappedAd
        // The generated id lets the web view be placed below the header.
        header = HeaderView(activity).apply { id = View.generateViewId() }
        // The dismiss task runs inside the block given to requestClose, in a coroutine launched
        // from this controller.
        header.closeButton.setOnClickListener { requestClose { launch { SeltaNexDismissTask(this@HyprMXSeltaNexViewController).run(this) } } }
        header.nextButton.setOnClickListener { showPage(page + 1) }
        header.finishButton.setOnClickListener { launch { SeltaNexAdClosedTask(this@HyprMXSeltaNexViewController).run(this) } }
        // The header presenter is given the style and this view; after its reset, the lines below
        // apply the title, button texts and colours directly.
        SeltaNexHeaderPresenter(wrappedAd.seltaNexHeader, header, true, this).resetHeader()
        val style = wrappedAd.seltaNexHeader
        header.setTitleText(style.titleText)
        header.nextButton.text = AppUtils.toSpanned(style.nextButtonText)
        header.nextButton.setBackgroundColor(AdWebViewClient.Converter.colorOf(style.nextButtonColor))
        header.finishButton.text = AppUtils.toSpanned(style.finishButtonText)
        header.finishButton.setBackgroundColor(AdWebViewClient.Converter.colorOf(style.finishButtonColor))
        header.pageCount.setTextColor(AdWebViewClient.Converter.colorOf(style.pageIndicatorColor))
        layout.addView(header, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            addRule(RelativeLayout.ALIGN_PARENT_TOP)
        })
        val footer = View(activity).apply { id = View.generateViewId() }
        if (wrappedAd.footer.enabled) {
            footer.setBackgroundColor(AdWebViewClient.Converter.colorOf(wrappedAd.footer.footerBackgroundColor))
        }
        // When enabled, the footer takes the header's minimum height in dp. When disabled, it is
        // still added at 0 px, so the web view's ABOVE rule keeps its anchor.
        val footerHeight = if (wrappedAd.footer.enabled) AdWebViewClient.Converter.dpToPx(wrappedAd.seltaNexHeader.minimumHeaderHeight, activity) else 0
        layout.addView(footer, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerHeight).apply {
            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        })
        // Placed between the header and the footer, so the page never runs under either.
        webView.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
            addRule(RelativeLayout.BELOW, header.id)
            addRule(RelativeLayout.ABOVE, footer.id)
        }
        // The header's own close button takes the place of the base one.
        closeButton.visibility = View.GONE
        launch { TrampolineSubscriptionTask(this@HyprMXSeltaNexViewController).run() }
    }

    override fun onResume() {
        super.onResume()
        // Time counts only while resumed, so seconds spent in the background are never reported.
        stopwatch.start()
    }

    override fun onPause() {
        stopwatch.pause()
        super.onPause()
    }

    fun handleLoadResult(loadResult: LoadResult) {
        // While dismissing, both success and error results are dropped, so no page loads and no
        // error dialog appears during the close.
        if (dismissing) return
        when (loadResult) {
            is LoadResult.Success -> {
                // Progress tracking runs in its own coroutine, keyed by the trampoline's viewing
                // id.
                launch { module.adProgressTracking.startAdProgressTracking(loadResult.trampoline.viewingId) }
                val tracker = loadResult.trampoline.run { SampledEventTracker(module.eventController, durationUpdateProbability, token, viewingId, module.threadAssert) }
                // Each whole second of the ad in view reaches the tracker once; its sampling picks the duration updates sent.
                launch {
                    // second holds the last whole second sent. If the stopwatch reads 3400 ms, 3
                    // is sent once; while paused it stays at 3, and nothing more is sent.
                    var second = 0L
                    while (isActive) {
                        delay(1000)
                        val elapsed = stopwatch.getElapsed() / 1000L
                        if (elapsed != second) tracker.onProgress(elapsed.also { second = it })
                    }
                }
                // A later success replaces the URL list and starts again from the first page.
                urls = loadResult.trampoline.urls
                showPage(0)
            }
            is LoadResult.Error -> showError()
        }
    }

    private fun showPage(index: Int) {
        // An empty list or an out-of-range index leaves both the page and the header unchanged.
        if (index !in urls.indices) return
        page = index
        webView.loadUrl(urls[index])
        // The count starts at 1: index 0 of three URLs reads 1/3, and at index 2 next hides and
        // finish shows.
        header.pageCount.text = "${index + 1}/${urls.size}"
        header.pageCount.visibility = View.VISIBLE
        val last = index == urls.size - 1
        header.nextButton.visibility = if (last) View.GONE else View.VISIBLE
        header.finishButton.visibility = if (last) View.VISIBLE else View.GONE
    }

    /** The header: close button, title, page count, and the next and finish buttons. */
    class HeaderView(context: Context) : LinearLayout(context), SeltaNexHeaderView {
        val closeButton = CloseButton(context)
        val title = TextView(context)
        val pageCount = TextView(context)
        val nextButton = TextView(context)
        val finishButton = TextView(context)

        /**
         * The title takes the width that is left (width 0 with weight 1), between the close button
         * and the right-hand controls; each of those controls gets 8 dp of padding.
         */
        init {
            orientation = HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            addView(closeButton)
            addView(title, LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            for (button in listOf(pageCount, nextButton, finishButton)) {
                val padding = AdWebViewClient.Converter.dpToPx(8, context)
                button.setPadding(padding, padding, padding, padding)
                addView(button)
            }
        }

        /**
         * The view keeps no reference to the presenter.
         */
        override fun setPresenter(presenter: HeaderPresenter) {}

        override fun showCloseButton(color: Int) {
            closeButton.setColorFilter(color)
            closeButton.visibility = VISIBLE
        }

        /**
         * Satisfies the interface with the view's own background setter.
         */
        override fun setBackgroundColor(color: Int) = super.setBackgroundColor(color)

        override fun setMinHeight(minHeight: Int) {
            // The interface gives the height in dp; it is converted to pixels here.
            minimumHeight = AdWebViewClient.Converter.dpToPx(minHeight, context)
        }

        /**
         * This header has no countdown or spinner, so this call and hideProgressSpinner do
         * nothing.
         */
        override fun hideCountDown() {}

        override fun hideFinishButton() {
            finishButton.visibility = GONE
        }

        override fun hideNextButton() {
            nextButton.visibility = GONE
        }

        override fun setTitleText(text: String) {
            title.text = AppUtils.toSpanned(text)
        }

        override fun hidePageCount() {
            pageCount.visibility = GONE
        }

        override fun hideProgressSpinner() {}
    }
}
