/*
 * Checks that SampledEventTracker passes progress ticks to an EventController, collected here as
 * "token/id/progress" strings. It also checks that the static AppUtils.cachedSampleRate takes
 * precedence over the rate given to the constructor.
 */
package tracking

import app.sdk.tasks.AppUtils
import com.hyprmx.android.sdk.assert_.DefaultThreadAssert
import events.EventController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SampledEventTrackerTest {
    private val sent = mutableListOf<String>()
    private val controller = object : EventController {
        override fun sendProgressEvent(viewingToken: String, viewingId: String, progress: String) {
            sent += "$viewingToken/$viewingId/$progress"
        }
    }

    @After
    fun reset() {
        // The rate is static, so a value set by one test would carry into the next without this
        // reset.
        AppUtils.cachedSampleRate = -1f
    }

    @Test
    fun aFullSampleSendsEveryPositiveTick() {
        val tracker = SampledEventTracker(controller, 1f, "tok", "view", DefaultThreadAssert())
        // Tick 0 adds nothing even at rate 1; only tick 3 reaches the list.
        tracker.onProgress(0)
        tracker.onProgress(3)
        assertEquals(listOf("tok/view/3"), sent)
    }

    @Test
    fun theCachedRateOverridesTheGivenOne() {
        AppUtils.cachedSampleRate = 0f
        val tracker = SampledEventTracker(controller, 1f, "tok", "view", DefaultThreadAssert())
        // Sends ticks 1 to 20, all positive; with the cached rate 0, none is sent although the
        // given rate is 1.
        repeat(20) { tracker.onProgress(it + 1L) }
        assertEquals(emptyList<String>(), sent)
    }
}
