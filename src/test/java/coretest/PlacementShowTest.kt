package coretest

import app.activity.tasks.AdState
import app.core.ExtendedAdContext
import com.hyprmx.android.sdk.activity.HyprMXNoOffersActivity
import com.hyprmx.android.sdk.activity.HyprMXOfferViewerActivity
import com.hyprmx.android.sdk.activity.HyprMXRequiredInformationActivity
import com.hyprmx.android.sdk.placement.Placement
import com.hyprmx.android.sdk.placement.PlacementType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import server.Inventory

class PlacementShowTest : CoreTest() {
    private val recorder = Recorder()

    private fun Placement.load(): Boolean = recorder.calls.size.let { n -> loadAd(); pump { recorder.calls.size > n }; isAdAvailable }

    private fun startedScreen() = shadowOf(app).nextStartedActivity?.component?.className

    @Test
    fun loadAnswersReachTheAppsListener() {
        serve()
        val placement = initialized().getPlacement("rewarded").setPlacementListener(recorder)
        assertTrue(placement.load())
        server.inventory.loads["rewarded"] = "expired"
        assertFalse(placement.load().also { pump { recorder.calls.size == 3 } })
        server.inventory.loads.remove("rewarded")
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
        assertEquals(listOf("not available unknown", "started unknown", "error unknown PLACEMENT_DOES_NOT_EXIST", "closed unknown false"), recorder.calls)
        assertFalse(server.scripts.any { "unknown" in it })
    }

    @Test
    fun aWebOfferStartsTheOfferScreenAndRewardsOnClose() {
        serve()
        initialized().getPlacement("rewarded").setPlacementListener(recorder).showAd()
        pump { AdState.ad != null && recorder.calls.isNotEmpty() }
        assertEquals(HyprMXOfferViewerActivity::class.java.name, startedScreen())
        (AdState.ad as ExtendedAdContext).options.onAdDismissed(true)
        assertNull(AdState.ad)
        pump { recorder.calls.size == 3 }
        assertEquals(listOf("started rewarded", "rewarded rewarded coins 10", "closed rewarded true"), recorder.calls)
    }

    @Test
    fun noAdRequiredInformationAndDisplayError() {
        serve(Inventory(shows = mutableMapOf("rewarded" to "noad", "interstitial" to "required")))
        val c = initialized()
        val rewarded = c.getPlacement("rewarded").setPlacementListener(recorder)
        val interstitial = c.getPlacement("interstitial").setPlacementListener(recorder)
        rewarded.showAd()
        pump { AdState.presenter != null }
        assertEquals(HyprMXNoOffersActivity::class.java.name, startedScreen())
        interstitial.showAd()
        pump { AdState.adPresenter != null }
        assertEquals(HyprMXRequiredInformationActivity::class.java.name, startedScreen())
        // An invalid requirement cancels the ad rather than starting the screen.
        server.inventory.shows["interstitial"] = "badrequired"
        interstitial.showAd()
        pump { recorder.calls.isNotEmpty() }
        assertNull(startedScreen())
        server.inventory.shows["rewarded"] = "error"
        rewarded.showAd()
        pump { recorder.calls.size == 2 }
        assertEquals(listOf("closed interstitial false", "error rewarded DISPLAY_ERROR"), recorder.calls)
        assertNotNull(server.scripts.find { "requiredInfoPresentationCancelled" in it })
    }
}
