/*
 * Base class for the core tests. It runs the library under the Robolectric runner with the
 * CoreJsWebView shadow, points HyprMXProperties.baseUrl at a local AdServer, and closes that
 * server after each test. Helpers build controllers and turn asynchronous work into waits by
 * pumping the main looper: await runs a suspend block in MainScope and pumps until it completes,
 * and initialized combines that with a fresh controller. Recorder turns listener calls into
 * strings so that tests can compare them in order.
 */
package coretest

import android.app.Application
import android.os.Looper
import app.cache.init.HyprMXController
import com.hyprmx.android.sdk.consent.ConsentStatus
import com.hyprmx.android.sdk.core.HyprMXErrors
import com.hyprmx.android.sdk.placement.Placement
import com.hyprmx.android.sdk.placement.RewardedPlacementListener
import com.hyprmx.android.sdk.utility.HyprMXProperties
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.fail
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.AdServer
import server.CoreJsWebView
import server.Inventory

/** Runs the library against the ad server stand-in on the main looper, as an app would. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CoreJsWebView::class])
abstract class CoreTest {
    /**
     * Set only by serve; lateinit, so stop can tell whether a test ever started a server.
     */
    lateinit var server: AdServer
    val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * Also sets the global base URL, so the library's requests go to this server rather than
     * anywhere else.
     */
    fun serve(inventory: Inventory = Inventory()) = AdServer(inventory).also { server = it; HyprMXProperties.baseUrl = it.url }

    @After
    fun stop() {
        // Tests that never call serve leave server uninitialized, and this check skips closing it.
        if (::server.isInitialized) server.close()
    }

    /**
     * Fixed distributor and user ids, which tests later look for in scripts and request
     * parameters; consent defaults to unknown.
     */
    fun controller(consent: ConsentStatus = ConsentStatus.CONSENT_STATUS_UNKNOWN) = HyprMXController(app, "distributor-1", "user-1", consent)

    /** Pumps the main looper until [done] holds (the bridge thread and IO run meanwhile). */
    fun pump(done: () -> Boolean) {
        // 10-second deadline; on timeout the failure message lists the scripts recorded so far, to
        // show how far the JS got.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            // idle runs only the tasks queued on the main looper now; the 5 ms sleep lets the
            // bridge thread and IO post more work before the next check.
            shadowOf(Looper.getMainLooper()).idle()
            if (System.currentTimeMillis() > end) fail("timed out; scripts: ${server.scripts}")
            Thread.sleep(5)
        }
    }

    /**
     * The block is started with async in MainScope, so it runs on the main looper and only
     * advances while pump idles it. When it completes, getCompleted returns its value or rethrows
     * its failure. getCompleted is experimental API, hence the opt-in.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun <T> await(block: suspend CoroutineScope.() -> T): T = MainScope().async(block = block).also { pump { it.isCompleted } }.getCompleted()

    /** A controller initialized with core version [version]. */
    fun initialized(version: Int = 1) = controller().also { c -> await { c.initialize(server.coreJs(version)) } }

    /** Records each listener call, as "call placement [args]". */
    class Recorder : RewardedPlacementListener {
        /**
         * A thread-safe list, so tests can read it while listener calls are still being added.
         */
        val calls = CopyOnWriteArrayList<String>()
        override fun onAdStarted(placement: Placement) { calls += "started ${placement.name}" }
        override fun onAdClosed(placement: Placement, finished: Boolean) { calls += "closed ${placement.name} $finished" }
        override fun onAdDisplayError(placement: Placement, hyprMXError: HyprMXErrors) { calls += "error ${placement.name} $hyprMXError" }
        override fun onAdAvailable(placement: Placement) { calls += "available ${placement.name}" }
        override fun onAdNotAvailable(placement: Placement) { calls += "not available ${placement.name}" }
        override fun onAdExpired(placement: Placement) { calls += "expired ${placement.name}" }
        override fun onAdRewarded(placement: Placement, rewardName: String, rewardValue: Int) { calls += "rewarded ${placement.name} $rewardName $rewardValue" }
    }
}
