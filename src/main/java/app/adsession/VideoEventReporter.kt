/*
 * Forwards video playback callbacks to OM SDK media events for one session, asserting first that
 * each reporting callback runs on the main thread. Start and user interaction go through
 * MediaEvents methods. Quartiles, complete, pause, resume and skipped are instead published as
 * named events to the web view of the session's publisher, after an active-session check. Loaded,
 * fullscreen, buffer, skip-available and progress callbacks send nothing. Expected exception types
 * are logged rather than rethrown.
 */
package app.adsession

import app.activity.tasks.OmSdk
import app.omsdk.internal.WebViewEventPublisher
import app.omsdk.media.InteractionType
import app.omsdk.media.MediaEvents
import app.video.VideoEventListener
import com.hyprmx.android.sdk.assert_.ThreadAssert
import com.hyprmx.android.sdk.utility.HyprMXLog

/**
 * Reports video events to OMSDK.
 */
class VideoEventReporter(
    val mediaEvents: MediaEvents,
    val videoDuration: Float,
    var videoVolume: Float,
    val threadAssert: ThreadAssert
) : VideoEventListener {

    /**
     * Load is already reported through mediaEvents.loaded in OmAdSession.registerAdView, so
     * nothing is sent here.
     */
    override fun onLoaded() {
        // No-op
    }

    override fun onFullscreenChange() {
        // No-op
    }

    /**
     * Sends the duration fixed at construction and the current videoVolume, which is mutable and
     * may be changed before playback starts.
     */
    override fun onStart() {
        threadAssert.runningOnMainThread()
        try {
            mediaEvents.start(videoDuration, videoVolume)
        } catch (e: IllegalStateException) {
            HyprMXLog.e("Error notifying video start with error msg - ${e.localizedMessage}")
        } catch (e: IllegalArgumentException) {
            HyprMXLog.e("Error notifying video start with error msg - ${e.localizedMessage}")
        }
    }

    /**
     * Unlike onStart, only IllegalStateException is caught here. An inactive session makes the
     * check throw, which is logged, and no event is published.
     */
    override fun onFirstQuartile() {
        threadAssert.runningOnMainThread()
        try {
            // Checks the session state, then publishes the event to the session's web view
            OmSdk.Session.Helpers.checkSessionActive(mediaEvents.adSession)
            val publisher = mediaEvents.adSession.publisher
            WebViewEventPublisher.instance.publish(publisher.getWebView(), "firstQuartile", null)
        } catch (e: IllegalStateException) {
            HyprMXLog.e("Error notifying video firstQuartile with error msg - ${e.localizedMessage}")
        }
    }

    /**
     * Follows the onFirstQuartile pattern; the event name string is exactly what the web view
     * receives.
     */
    override fun onMidpoint() {
        threadAssert.runningOnMainThread()
        try {
            OmSdk.Session.Helpers.checkSessionActive(mediaEvents.adSession)
            val publisher = mediaEvents.adSession.publisher
            WebViewEventPublisher.instance.publish(publisher.getWebView(), "midpoint", null)
        } catch (e: IllegalStateException) {
            HyprMXLog.e("Error notifying video midpoint with error msg - ${e.localizedMessage}")
        }
    }

    /**
     * Same path as midpoint, with the "thirdQuartile" name.
     */
    override fun onThirdQuartile() {
        threadAssert.runningOnMainThread()
        try {
            OmSdk.Session.Helpers.checkSessionActive(mediaEvents.adSession)
            val publisher = mediaEvents.adSession.publisher
            WebViewEventPublisher.instance.publish(publisher.getWebView(), "thirdQuartile", null)
        } catch (e: IllegalStateException) {
            HyprMXLog.e("Error notifying video thirdQuartile with error msg - ${e.localizedMessage}")
        }
    }

    /**
     * Same path, publishing "complete"; other exception types propagate to the caller.
     */
    override fun onComplete() {
        threadAssert.runningOnMainThread()
        try {
            OmSdk.Session.Helpers.checkSessionActive(mediaEvents.adSession)
            val publisher = mediaEvents.adSession.publisher
            WebViewEventPublisher.instance.publish(publisher.getWebView(), "complete", null)
        } catch (e: IllegalStateException) {
            HyprMXLog.e("Error notifying video complete with error msg - ${e.localizedMessage}")
        }
    }

    /**
     * Pause and resume use the direct publish path rather than MediaEvents methods, and both
     * require an active session.
     */
    override fun onPause() {
        threadAssert.runningOnMainThread()
        try {
            OmSdk.Session.Helpers.checkSessionActive(mediaEvents.adSession)
            val publisher = mediaEvents.adSession.publisher
            WebViewEventPublisher.instance.publish(publisher.getWebView(), "pause", null)
        } catch (e: IllegalStateException) {
            HyprMXLog.e("Error notifying video pause with error msg - ${e.localizedMessage}")
        }
    }

    override fun onBufferStart() {
        // No-op.
    }

    override fun onBufferEnd() {
        // No-op.
    }

    override fun onResume() {
        threadAssert.runningOnMainThread()
        try {
            OmSdk.Session.Helpers.checkSessionActive(mediaEvents.adSession)
            val publisher = mediaEvents.adSession.publisher
            WebViewEventPublisher.instance.publish(publisher.getWebView(), "resume", null)
        } catch (e: IllegalStateException) {
            HyprMXLog.e("Error notifying video resume with error msg - ${e.localizedMessage}")
        }
    }

    override fun onSkipAvailable() {
        // No-op.
    }

    /**
     * Only the skip itself is reported, since onSkipAvailable sends nothing.
     */
    override fun onSkipped() {
        threadAssert.runningOnMainThread()
        try {
            OmSdk.Session.Helpers.checkSessionActive(mediaEvents.adSession)
            val publisher = mediaEvents.adSession.publisher
            WebViewEventPublisher.instance.publish(publisher.getWebView(), "skipped", null)
        } catch (e: IllegalStateException) {
            HyprMXLog.e("Error notifying video skipped with error msg - ${e.localizedMessage}")
        }
    }

    /**
     * Every interaction is reported as a click, whatever the user actually did.
     */
    override fun onAdUserInteraction() {
        threadAssert.runningOnMainThread()
        try {
            mediaEvents.adUserInteraction(InteractionType.CLICK)
        } catch (e: IllegalStateException) {
            HyprMXLog.e("Error notifying video adUserInteraction with error msg - ${e.localizedMessage}")
        } catch (e: IllegalArgumentException) {
            HyprMXLog.e("Error notifying video adUserInteraction with error msg - ${e.localizedMessage}")
        }
    }

    /**
     * Progress is not forwarded; quartile points arrive through their own callbacks instead.
     */
    override fun onProgress(progressMillis: Long) {
        // No-op.
    }
}
