/*
 * Covers the outcomes of HyprMXController.initialize against AdServer inventories whose cores
 * entries decide how each core version behaves. The cases are success, failure, a 406 that rolls
 * back to an earlier stored core, and an update that hands the app's placement and listener to a
 * new controller. Each case is checked through the InitResult returned and the requests and
 * scripts the server recorded. Calling initialize without a core is expected to run the core
 * stored by an earlier success.
 */
package coretest

import app.cache.init.HyprMXController.InitResult
import com.hyprmx.android.sdk.consent.ConsentStatus
import com.hyprmx.android.sdk.placement.PlacementType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import server.Inventory

class InitializeTest : CoreTest() {
    @Test
    fun successGivesPlacementsActivatesOmAndStoresTheCore() {
        serve()
        val hyprMX = controller()
        assertTrue(await { hyprMX.initialize(server.coreJs(1)) } is InitResult.Success)
        assertEquals(PlacementType.REWARDED, hyprMX.getPlacement("rewarded").type)
        // The open measurement library arrives after initialize has returned, so the test waits
        // for it before checking the POST that fetched it.
        pump { hyprMX.openMeasurementController?.jsLibrary != null }
        assertTrue(server.requests.any { it.startsWith("POST /omsdk.js") })
        // Endpoints are expected to be built from the server's own URL.
        assertEquals("${server.url}/duration", hyprMX.endpointConfig.durationUpdateEndpoint)
        assertTrue(server.scripts.any { "new PresentationController({\"userId\":\"user-1\"})" in it })
        // The next start loads the stored core.
        assertTrue(await { controller().initialize() } is InitResult.Success)
    }

    @Test
    fun failureFromJsAnUncaughtErrorOrWithoutACore() {
        // Core 1 is scripted to answer bad request and core 2 to throw; both runs are expected to
        // fail.
        serve(Inventory(cores = mutableMapOf(1 to "bad request", 2 to "throw")))
        assertTrue(await { controller().initialize(server.coreJs(1)) } is InitResult.Failure)
        assertTrue(await { controller().initialize(server.coreJs(2)) } is InitResult.Failure)
        // The thrown error is expected to be reported to the server as an uncaught TypeError.
        pump { server.requests.any { "Uncaught TypeError" in it } }
        // Neither failed core counts as stored, so initializing with no core argument also fails.
        assertTrue(await { controller().initialize() } is InitResult.Failure)
    }

    @Test
    fun code406RollsBackToTheStoredCore() {
        serve(Inventory(cores = mutableMapOf(1 to "placements", 2 to "placements")))
        initialized(1)
        initialized(2)
        // Both versions have initialized, so 2 is stored with 1 before it; now core 2 answers 406.
        server.inventory.cores[2] = "406"
        val result = await { controller().initialize() }
        assertTrue(result is InitResult.Reinitialized)
        val rolledBack = (result as InitResult.Reinitialized).hyprMXController
        // Reinitialized carries a new controller, whose stored core is version 1 again.
        assertEquals(server.coreJs(1), rolledBack.storageHelper.loadCoreJs())
        assertEquals(PlacementType.REWARDED, rolledBack.getPlacement("rewarded").type)
        // Nothing earlier to go back to: a second 406 fails.
        server.inventory.cores[1] = "406"
        assertTrue(await { controller().initialize() } is InitResult.Failure)
    }

    @Test
    fun updateMovesTheAppsPlacementAndListenerToTheNewCore() {
        serve(Inventory(cores = mutableMapOf(1 to "placements", 2 to "placements")))
        initialized(1)
        // The stored core 1 now answers with an update to version 2, which is fetched as GET
        // /core.js.
        server.inventory.cores[1] = "update 2"
        val hyprMX = controller()
        val recorder = Recorder()
        val placement = hyprMX.getPlacement("rewarded").setPlacementListener(recorder)
        // Placement, listener and consent are set on the old controller before initialize, so the
        // checks below show they carry over to the updated one.
        hyprMX.consentStatus = ConsentStatus.CONSENT_DECLINED
        val result = await { hyprMX.initialize() }
        assertTrue(result is InitResult.Reinitialized)
        assertTrue(server.requests.any { it.startsWith("GET /core.js") })
        val updated = (result as InitResult.Reinitialized).hyprMXController
        assertEquals(server.coreJs(2), updated.storageHelper.loadCoreJs())
        // The updated controller is expected to hand back the very same placement object the app
        // already holds.
        assertTrue(placement === updated.getPlacement("rewarded"))
        placement.loadAd()
        pump { recorder.calls.isNotEmpty() }
        assertEquals(listOf("available rewarded"), recorder.calls)
        // The consent set before the update must be the latest value the server received.
        assertEquals(ConsentStatus.CONSENT_DECLINED.consent, server.consent.last())
    }
}
