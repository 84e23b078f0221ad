/*
 * Checks that TrackingEvents fires each event's tracking pixels at a local HTTP server, which
 * queues the request paths in hits. The VAST fixture's PORT text is replaced with the server's
 * port before parsing, so the pixel URLs reach that server. Paths are compared as sets, so the
 * order of one event's pixels does not matter.
 */
package tracking

import org.robolectric.RuntimeEnvironment
import app.ads.vast.model.VAST
import app.ads.vast.model.VastAd
import com.hyprmx.android.sdk.assert_.DefaultThreadAssert
import com.hyprmx.android.sdk.network.HttpNetworkController
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.cancel
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrackingEventsTest {
    private val hits = LinkedBlockingQueue<String>()
    /**
     * Port 0 lets the system pick a free port, and length -1 sends the 200 reply with no body.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            hits += exchange.requestURI.path
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        start()
    }
    private val events = TrackingEvents(
        VastAd.parse(JSONObject(VAST.replace("PORT", server.address.port.toString()))),
        HttpNetworkController(RuntimeEnvironment.getApplication()),
        DefaultThreadAssert(),
    )

    @After
    fun stop() {
        // Cancels the TrackingEvents coroutine scope before the server goes away.
        events.cancel()
        server.stop(0)
    }

    /**
     * Each poll waits up to 5 seconds, and a missing hit adds null to the set, which fails the
     * comparison.
     */
    private fun received(count: Int) = List(count) { hits.poll(5, TimeUnit.SECONDS) }.toSet()

    @Test
    fun eachEventSendsItsOwnPixels() {
        events.onStart()
        assertEquals(setOf("/start"), received(1))
        events.onProgress(4)
        events.onProgress(5)
        // The test expects a pixel for progress 5 and none for progress 4.
        assertEquals(setOf("/p5"), received(1))
        events.onClose()
        assertEquals(setOf("/close", "/closeLinear"), received(2))
        events.onImpression()
        events.onViewable()
        assertEquals(setOf("/imp", "/viewable"), received(2))
        events.onSkip()
        events.onFirstQuartile()
        // Skip and first quartile should send nothing, so a poll that times out with null means no
        // further hit arrived.
        assertNull(hits.poll(300, TimeUnit.MILLISECONDS))
    }
}
