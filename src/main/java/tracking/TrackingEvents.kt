/*
 * Builds URL lookup tables from a VAST ad once, at construction, and fires HTTP GETs for the
 * matching group when each playback callback arrives. Every send goes through sendUrls, which
 * asserts the main thread, skips invalid URLs and launches one request per URL on this object's IO
 * scope. Pause and resume send nothing.
 */
package tracking

import app.ads.vast.model.VastAd
import android.webkit.URLUtil
import com.hyprmx.android.sdk.assert_.ThreadAssert
import com.hyprmx.android.sdk.network.NetworkController
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import scope.ClientScope
import video.VideoEventListener

class TrackingEvents(
    hyprVastAd: VastAd,

    internal val networkController: NetworkController,
    private val threadAssert: ThreadAssert
) : VideoEventListener, ClientScope {
    /**
     * SupervisorJob stops one failed request from cancelling the scope or its sibling requests,
     * and Dispatchers.IO keeps the blocking GETs off the main thread.
     */
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.IO

    // Progress tracking URLs keyed by their offset in seconds.
    private val progressUrls = hyprVastAd.linear.trackings
        .filter { it.event == "progress" && it.url.isNotBlank() }
        .groupBy { it.offset / 1000 }
        .mapValues { it.value.map { track -> track.url }.toMutableList() }

    private val impressionUrls = hyprVastAd.impressions.map { it.url }

    /**
     * Non-progress trackings are keyed by event name, such as start or complete; blank URLs are
     * dropped here.
     */
    private val eventUrls = hyprVastAd.linear.trackings.filterNot { it.event == "progress" || it.url.isBlank() }
        .groupBy { it.event }
        .mapValues { it.value.map { track -> track.url }.toMutableList() }

    private val errorUrls = hyprVastAd.getClickTrackingUrls()

    /**
     * The entries are grouped by type, and only the Viewable and NotViewable groups are ever read.
     */
    private val viewabilityUrls = hyprVastAd.viewableImpressions
        .groupBy { it.type }
        .mapValues { it.value.map { track -> track.url }.toMutableList() }

    private fun sendUrls(urls: List<String>) {
        threadAssert.runningOnMainThread()

        urls.forEach {
            // An invalid URL is skipped on its own, so the rest of the batch is still sent.
            if (URLUtil.isValidUrl(it)) {
                HyprMXLog.d("Sending tracking to $it")
                // Each URL gets its own coroutine, so the requests run concurrently and finish
                // after sendUrls returns.
                launch {
                    networkController.getRequest(it)
                }
            }
        }
    }

    override fun onProgress(latestProgressSeconds: Long) {
        // A tick fires only when a group exists for that exact second. The lists are never
        // cleared, so a repeated second sends its URLs again.
        progressUrls[latestProgressSeconds]?.let { sendUrls(it) }
    }

    override fun onClose() {
        // A close sends both the close and the closeLinear groups, whichever of them exist.
        eventUrls["close"]?.let { sendUrls(it) }
        eventUrls["closeLinear"]?.let { sendUrls(it) }
    }

    override fun onImpression() {
        // Impression URLs have no blank filter here, so only sendUrls' validity check screens
        // them.
        sendUrls(impressionUrls)
    }

    override fun onSkip() {
        eventUrls["skip"]?.let { sendUrls(it) }
    }

    override fun onPause() {
    }

    override fun onResume() {
    }

    override fun onComplete() {
        eventUrls["complete"]?.let { sendUrls(it) }
    }

    override fun onError() {
        sendUrls(errorUrls)
    }

    override fun onNotViewable() {
        viewabilityUrls["NotViewable"]?.let { sendUrls(it) }
    }

    override fun onViewable() {
        viewabilityUrls["Viewable"]?.let { sendUrls(it) }
    }

    override fun onStart() {
        eventUrls["start"]?.let { sendUrls(it) }
    }

    override fun onMidpoint() {
        eventUrls["midpoint"]?.let { sendUrls(it) }
    }

    override fun onThirdQuartile() {
        eventUrls["thirdQuartile"]?.let { sendUrls(it) }
    }

    override fun onFirstQuartile() {
        eventUrls["firstQuartile"]?.let { sendUrls(it) }
    }

    override fun onCreativeView() {
        eventUrls["creativeView"]?.let { sendUrls(it) }
    }
}
