/*
 * Reports a random sample of positive video progress ticks to the event controller and ignores
 * every other playback callback. The rate comes from AppUtils.cachedSampleRate when it is
 * non-negative, otherwise from the constructor rate unless that is -1, and otherwise falls back to
 * 0.2.
 */
package tracking

import app.sdk.tasks.AppUtils
import com.hyprmx.android.sdk.assert_.ThreadAssert
import events.EventController
import java.util.Random
import video.VideoEventListener

class SampledEventTracker(
    private val eventController: EventController,
    private val sampleRate: Float,
    private val viewingToken: String,
    private val viewingId: String,
    private val threadAssert: ThreadAssert
) : VideoEventListener {

    private val random = Random()

    override fun onProgress(seconds: Long) {
        // Zero and negative ticks return before the main-thread assertion, so they are never sent.
        if (seconds <= 0) {
            return
        }
        threadAssert.runningOnMainThread()

        // Only a random sample of progress events is reported.
        val shouldSend = when {
            // With a cached rate of 0.5, a tick is sent when nextFloat() is below 0.5, so about
            // half of the ticks go out.
            AppUtils.cachedSampleRate >= 0 -> random.nextFloat() < AppUtils.cachedSampleRate
            this.sampleRate != -1f -> random.nextFloat() < this.sampleRate
            else -> random.nextFloat() <= 0.2f
        }
        if (shouldSend) {
            // The seconds value is sent as its decimal string, such as 12 becoming "12".
            eventController.sendProgressEvent(viewingToken, viewingId, seconds.toString())
        }
    }

    override fun onClose() {}

    override fun onMidpoint() {
    }

    override fun onComplete() {
    }

    override fun onPause() {
    }

    override fun onError() {
    }

    override fun onResume() {
    }

    override fun onThirdQuartile() {
    }

    override fun onSkip() {
    }

    override fun onNotViewable() {
    }

    override fun onFirstQuartile() {
    }

    override fun onViewable() {
    }

    override fun onCreativeView() {
    }

    override fun onStart() {
    }

    override fun onImpression() {
    }
}
