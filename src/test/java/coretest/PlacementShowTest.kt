/*
 * Drives placements end to end. loadAd and showAd go through the core JS, whose answers come from
 * the AdServer inventory's loads and shows entries. The tests check the Recorder's listener calls,
 * the screens started and the scripts the server saw. One Recorder per test collects calls from
 * every placement, so tests count its entries to know when an answer has arrived. show starts the
 * offer screen from the intent the library fired and returns the view controller held in AdState.
 */
package coretest

import android.os.Looper
import app.activity.tasks.AdState
import app.core.AdContext
import app.listeners.ForwardingViewControllerModule
import com.hyprmx.android.sdk.activity.HyprMXBaseFullScreenWebViewController
import com.hyprmx.android.sdk.activity.HyprMXNoOffersActivity
import com.hyprmx.android.sdk.activity.HyprMXOfferViewerActivity
import com.hyprmx.android.sdk.activity.HyprMXRequiredInformationActivity
import com.hyprmx.android.sdk.placement.Placement
import com.hyprmx.android.sdk.placement.PlacementType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import java.time.Duration
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import server.Inventory

class PlacementShowTest : CoreTest() {
    /**
     * JUnit builds a new instance for each test, so the recorder starts empty every time.
     */
    private val recorder = Recorder()

    /**
     * Takes the call count before loadAd and waits for one more, so isAdAvailable is read only
     * after the listener has answered. The placement needs the recorder set, or the wait times
     * out.
     */
    private fun Placement.load(): Boolean = recorder.calls.size.let { n -> loadAd(); pump { recorder.calls.size > n }; isAdAvailable }

    /**
     * Null when no activity was started since the last check; each call takes the next started
     * intent off the queue.
     */
    private fun startedScreen() = shadowOf(app).nextStartedActivity?.component?.className

    @Test
    fun loadAnswersReachTheAppsListener() {
        serve()
        val placement = initialized().getPlacement("rewarded").setPlacementListener(recorder)
        assertTrue(placement.load())
        server.inventory.loads["rewarded"] = "expired"
        // This load is expected to produce two calls, available and then expired, so the extra
        // pump waits for the third call overall.
        assertFalse(placement.load().also { pump { recorder.calls.size == 3 } })
        server.inventory.loads.remove("rewarded")
        // With the loads entry removed, the server has nothing for the placement and the answer is
        // not available.
        assertFalse(placement.load())
        assertEquals(listOf("available rewarded", "available rewarded", "expired rewarded", "not available rewarded"), recorder.calls)
    }

    @Test
    fun anInvalidPlacementAnswersWithoutJs() {
        serve()
        val placement = initialized().getPlacement("unknown").setPlacementListener(recorder)
        assertEquals(PlacementType.INVALID, placement.type)
        placement.loadAd()
        placement.showAd()
        // An INVALID placement answers at once, with no pump: not available on load, then started,
        // a missing-placement display error and an unfinished close on show.
        assertEquals(listOf("not available unknown", "started unknown", "error unknown PLACEMENT_DOES_NOT_EXIST", "closed unknown false"), recorder.calls)
        assertFalse(server.scripts.any { "unknown" in it })
    }

    /** Shows [name] as the host app does and starts the offer screen it asks for. */
    private fun show(placement: Placement): HyprMXBaseFullScreenWebViewController {
        placement.setPlacementListener(recorder).showAd()
        // Waits for both the ad in AdState and the started callback before building the activity
        // from the intent the library fired.
        pump { AdState.ad != null && "started ${placement.name}" in recorder.calls }
        Robolectric.buildActivity(HyprMXOfferViewerActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        // The module AdState holds forwards to the view controller of the screen just set up.
        return (AdState.ad as ForwardingViewControllerModule).viewController as HyprMXBaseFullScreenWebViewController
    }

    @Test
    fun aWebOfferPaysItsRewardOnlyWhenItsPageCallsPayoutComplete() {
        serve(Inventory(shows = mutableMapOf("rewarded" to "web", "interstitial" to "web")))
        val hyprMX = initialized()
        // The rewarded page pays out before it is closed, so the test waits for the started and
        // rewarded calls before pressing close.
        show(hyprMX.getPlacement("rewarded")).also { pump { recorder.calls.size == 2 } }.closeButton.performClick()
        pump { recorder.calls.size == 3 }
        show(hyprMX.getPlacement("interstitial")).closeButton.performClick()
        pump { recorder.calls.size == 5 }
        assertEquals(
            listOf("started rewarded", "rewarded rewarded coins 10", "closed rewarded true", "started interstitial", "closed interstitial true"),
            recorder.calls
        )
        // Only the rewarded show asks the JS for a reward; the interstitial closes finished
        // without one.
        assertEquals(1, server.scripts.count { "adRewarded()" in it })
    }

    @Test
    fun aPreloadedMraidPlacementIsShownInItsPreloadedView() {
        serve(Inventory(shows = mutableMapOf("interstitial" to "mraid")))
        val hyprMX = initialized()
        // The application module is cast to AdContext to reach the MRAID controller, which holds
        // preloaded views by id, here 2.
        val mraid = (hyprMX.applicationModule as AdContext).mraidController
        // Waits until the view under id 2 has reported its page ready, then keeps it to compare
        // with the view shown.
        pump { mraid.getPreloadedWebView(2L)?.pageReadyCalled == true }
        val preloaded = mraid.getPreloadedWebView(2L)!!
        val screen = show(hyprMX.getPlacement("interstitial"))
        assertSame(preloaded, screen.webView)
        // Showing takes the view out of the preload store, so the same id now finds nothing.
        assertNull(mraid.getPreloadedWebView(2L))
        // Past the page-ready and hold timers: the shown page stays, with no error.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90))
        assertTrue(preloaded.displayed)
        assertEquals("${server.url}/embedded_offers/preload?placement=interstitial", shadowOf(preloaded).lastLoadedUrl)
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun noAdRequiredInformationAndDisplayError() {
        serve(Inventory(shows = mutableMapOf("rewarded" to "noad", "interstitial" to "required")))
        val hyprMX = initialized()
        val rewarded = hyprMX.getPlacement("rewarded").setPlacementListener(recorder)
        val interstitial = hyprMX.getPlacement("interstitial").setPlacementListener(recorder)
        rewarded.showAd()
        // The no-ad screen and the required-information screen are tracked in different AdState
        // fields, so each wait watches its own field.
        pump { AdState.presenter != null }
        assertEquals(HyprMXNoOffersActivity::class.java.name, startedScreen())
        interstitial.showAd()
        pump { AdState.adPresenter != null }
        assertEquals(HyprMXRequiredInformationActivity::class.java.name, startedScreen())
        // An invalid requirement cancels the ad rather than starting the screen.
        server.inventory.shows["interstitial"] = "badrequired"
        interstitial.showAd()
        pump { recorder.calls.isNotEmpty() }
        // No screen was started for the bad requirement.
        assertNull(startedScreen())
        server.inventory.shows["rewarded"] = "error"
        rewarded.showAd()
        pump { recorder.calls.size == 2 }
        // The cancelled requirement closes the interstitial unfinished, and the error answer gives
        // rewarded a display error. These are the only calls, since the no-ad and required screens
        // reported nothing to the listener.
        assertEquals(listOf("closed interstitial false", "error rewarded DISPLAY_ERROR"), recorder.calls)
        // The cancellation is also expected to be passed back to the JS.
        assertNotNull(server.scripts.find { "requiredInfoPresentationCancelled" in it })
    }
}
