/*
 * Plays a VAST video. The VAST JSON in the module's catalog frame parameters sets the skip offset,
 * the click-through and the tracking pixels, and the module's cache supplies the video for the
 * ad's id. A coroutine polls the player every 200 ms to send progress and quartile events and to
 * reveal the skip control once the offset passes. Completion, error, skip and a missing asset all
 * lead to endVideo, which acts at most once and swaps the video for the thank-you page; after
 * that, close runs ThankYouUrlLoadTask instead of closing the ad. The closing flag stops the loop
 * and makes endVideo do nothing.
 */
package com.hyprmx.android.sdk.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.VideoView
import app.activity.tasks.SafeWebView
import app.activity.tasks.ThankYouUrlLoadTask
import app.ads.vast.model.Linear
import app.ads.vast.model.VastAd
import app.core.ExtendedAdContext
import app.preload.AssetPathRetriever
import app.preload.CacheController
import com.hyprmx.android.sdk.analytics.AdClosedAction
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import tracking.TrackingEvents
import ui.CloseButton
import ui.LearnMoreButton
import ui.SkipController
import video.VideoEventListener

/**
 * Plays a VAST offer's video, cached for the ad's id, with the skip control (from the skip offset
 * on, in milliseconds), learn more (the click-through URL) and close. When the video ends, or is
 * skipped, the thank-you page (the catalog frame URL) shows, and its close ends the ad.
 */
class HyprMXVastViewController(activity: Activity, module: ExtendedAdContext) :
    HyprMXBaseViewController(activity, module) {

    /** The VAST document, sent as the offer's parameters; none means not skippable. */
    val vastAd: VastAd? = try {
        // If the JSON does not parse, vastAd is null, which means no tracking, no click-through
        // and no skip.
        VastAd.parse(JSONObject(module.catalogFrameParams))
    } catch (e: JSONException) {
        null
    }

    /** The VAST pixels, sent as the video plays. */
    private val tracking: VideoEventListener? = vastAd?.let { TrackingEvents(it, module.networkController, module.threadAssert) }

    lateinit var videoView: VideoView
    lateinit var skipController: SkipController
    lateinit var learnMoreButton: LearnMoreButton
    lateinit var closeButton: CloseButton
    private var closing = false
    private var videoEnded = false
    private var thankYou: SafeWebView? = null

    fun setClosing(closing: Boolean) {
        this.closing = closing
    }

    override fun onCreate() {
        super.onCreate()
        // Without a VAST document, Linear() supplies the skip offset.
        val linear = vastAd?.linear ?: Linear()
        videoView = VideoView(activity)
        layout.addView(videoView, params(RelativeLayout.CENTER_IN_PARENT))
        skipController = SkipController(activity, linear.skipOffset.toInt(), module.threadAssert)
        // Skip sends the skip pixel and then ends the video as if it had finished.
        skipController.setOnClickListener { tracking?.onSkip(); endVideo() }
        layout.addView(skipController, params(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_RIGHT))
        learnMoreButton = LearnMoreButton(activity, module.threadAssert)
        // Learn more is shown only when there is a click-through URL; otherwise it keeps its
        // default visibility.
        vastAd?.getClickThroughUrl()?.let { url ->
            learnMoreButton.visibility = View.VISIBLE
            learnMoreButton.setOnClickListener { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
        }
        layout.addView(learnMoreButton, params(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_LEFT))
        closeButton = CloseButton(activity, true)
        // INVISIBLE keeps the button's place in the layout; endVideo shows it whatever the ad
        // says.
        closeButton.visibility = if (ad.showCloseButton) View.VISIBLE else View.INVISIBLE
        closeButton.setOnClickListener {
            // After the video ends, close runs the thank-you task. Before that, it sends the close
            // pixel and closes the ad with UNKNOWN.
            if (videoEnded) {
                launch { ThankYouUrlLoadTask(this@HyprMXVastViewController).run(this) }
            } else {
                tracking?.onClose()
                closeAd(AdClosedAction.UNKNOWN)
            }
        }
        layout.addView(closeButton, params(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_RIGHT))

        // With no cached asset for the ad, playback is skipped and the thank-you page shows at
        // once.
        val asset = module.cacheApi.findAssetForAdId(ad.id)
        if (asset == null) {
            HyprMXLog.e("No cached video for ad ${ad.id}")
            endVideo()
            return
        }
        videoView.setOnCompletionListener { tracking?.onComplete(); endVideo() }
        // Returning true marks the error as handled, so VideoView shows no error dialog and does
        // not call the completion listener.
        videoView.setOnErrorListener { _, _, _ -> tracking?.onError(); endVideo(); true }
        val skippable = vastAd?.isSkippable() == true
        launch {
            // The cached file plays when it is on disk, else the asset's URL.
            val path = AssetPathRetriever(module.cacheApi as CacheController, asset.assetUrl, activity).retrieveAssetFilePath()
            videoView.setVideoURI(Uri.parse(path ?: asset.assetUrl))
            videoView.start()
            tracking?.run { onImpression(); onCreativeView(); onStart() }
            // second starts at -1 so that second 0 is sent on the first pass; quartiles counts the
            // quarter marks already sent.
            var second = -1L
            var quartiles = 0
            while (isActive && !videoEnded && !closing) {
                val position = videoView.currentPosition
                if (position / 1000L != second) tracking?.onProgress((position / 1000L).also { second = it })
                // A loop rather than a single check, so a jump past several marks sends each one
                // in order. With a duration of 20000 ms, position 10500 sends first quartile (at
                // 5000) and midpoint (at 10000), but not the third (at 15000). The duration check
                // waits until the player knows the length.
                while (quartiles < 3 && videoView.duration > 0 && position >= videoView.duration * (quartiles + 1) / 4) {
                    when (++quartiles) { 1 -> tracking?.onFirstQuartile(); 2 -> tracking?.onMidpoint(); else -> tracking?.onThirdQuartile() }
                }
                skipController.currentTime = position
                // Only a skippable VAST ad shows the control, and only once, when the position in
                // ms first reaches the offset.
                if (skippable && !skipController.skipOffsetReached && position >= linear.skipOffset) {
                    skipController.skipOffsetReached = true
                    skipController.setVisibilityDirect(View.VISIBLE)
                    skipController.isClickable = true
                }
                // Polls five times a second until the video ends, closing starts or the scope is
                // cancelled.
                delay(200)
            }
        }
    }

    override fun onPause() {
        // The video is paused, and the pause pixel sent, only while it has not ended.
        if (!videoEnded) videoView.pause().also { tracking?.onPause() }
    }

    override fun onResume() {
        // isInitialized guards a resume that comes before onCreate has made the video view.
        if (!videoEnded && ::videoView.isInitialized) videoView.start().also { tracking?.onResume() }
    }

    override fun onDestroy() {
        // The thank-you web view exists only if endVideo loaded a page.
        thankYou?.destroy()
        super.onDestroy()
    }

    /** Ends the video and shows the thank-you page with the close button. */
    private fun endVideo() {
        // Completion, error and skip can all arrive; only the first ends the video, and nothing
        // changes once closing is set.
        if (videoEnded || closing) return
        videoEnded = true
        videoView.stopPlayback()
        videoView.visibility = View.GONE
        skipController.setVisibilityDirect(View.GONE)
        learnMoreButton.visibility = View.GONE
        ad.catalogFrameUrl?.let { url ->
            val page = SafeWebView(activity, ad.userAgent)
            // Inserted at index 0 so it sits beneath the close button and the other controls.
            layout.addView(page, 0, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            page.loadUrl(url)
            thankYou = page
        }
        closeButton.visibility = View.VISIBLE
    }

    /**
     * Wrap-content layout params with each given rule switched on.
     */
    private fun params(vararg rules: Int) =
        RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            rules.forEach { addRule(it) }
        }
}
