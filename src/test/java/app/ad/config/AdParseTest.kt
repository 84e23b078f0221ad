/*
 * Tests Ad.parse and PlaybackConfig.PARSER under Robolectric. The tests check the parsed fields
 * and defaults, and they check which client errors RecordingErrors captures as pairs of type and
 * code.
 */
package app.ad.config

import app.sdk.tasks.ClientErrorType
import app.ui.Outcome
import com.hyprmx.android.sdk.utility.HyprMXProperties
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdParseTest {
    /**
     * JUnit creates a new instance for each test, so every test starts with an empty error list.
     */
    private val errors = RecordingErrors()

    private fun parse(json: String): Ad {
        val result = Ad.parse(json, true, errors)
        // The message shows the result, so a failure states what parse returned instead of
        // Success.
        assertTrue("$result", result is Outcome.Success)
        return (result as Outcome.Success).value
    }

    @Test
    fun webAdTakesItsFieldsAndDefaultsTheCatalogFrameToTheServer() {
        // baseUrl is global state and the default catalog frame URL is built from it, so each test
        // that depends on it sets it first.
        HyprMXProperties.baseUrl = "http://127.0.0.1:9"
        val ad = parse(
            """{"id":"1","type":"web","reward_token":"rt","allowed_orientation":"landscape",
               "cancellation_dialog":{"message":"m","exit":"e","continue":"c"}}"""
        )
        assertTrue(ad is BasicAd)
        // The catalog frame URL is absent here, so it defaults to baseUrl plus
        // "/embedded_offers/player".
        assertEquals("http://127.0.0.1:9/embedded_offers/player", ad.catalogFrameUrl)
        assertEquals("rt", ad.rewardToken)
        assertNull(ad.userAgent)
        assertEquals(Orientation.LANDSCAPE, ad.allowedOrientation)
        // The JSON has no offer timeout, so the default of 8 applies.
        assertEquals(8, ad.offerInitiationTimeout)
        assertEquals("c", ad.cancellationDialog!!.continueText)
        // A valid web ad reports no errors.
        assertTrue(errors.sent.isEmpty())
    }

    @Test
    fun invalidCatalogFrameUrlFallsBackAndIsReported() {
        HyprMXProperties.baseUrl = "http://127.0.0.1:9"
        // "no url" is not a valid URL, so the value is replaced with the default URL.
        val ad = parse("""{"id":"1","type":"web","catalog_frame_url":"no url"}""")
        assertEquals("http://127.0.0.1:9/embedded_offers/player", ad.catalogFrameUrl)
        // The fallback is reported exactly once, as a JSON parsing failure with code 3.
        assertEquals(listOf(ClientErrorType.HYPRErrorTypeJSONParsingFailure to 3), errors.sent)
    }

    @Test
    fun mraidAdKeepsItsPreloadUrlAndFallsBackToTheOfferTimeout() {
        val ad = parse(
            """{"id":"2","type":"mraid","offer_initiation_timeout_in_seconds":5,
               "catalog_frame_url":"http://127.0.0.1/f","preload_player_url":"http://127.0.0.1/p"}"""
        ) as MraidAd
        assertEquals("2", ad.id)
        assertEquals("http://127.0.0.1/f", ad.catalogFrameUrl)
        assertEquals("http://127.0.0.1/p", ad.preloadPlayerUrl)
        // The ad has no page ready timeout of its own, so it takes
        // offer_initiation_timeout_in_seconds, which is 5.
        assertEquals(5, ad.pageReadyTimeout)
    }

    @Test
    fun webTrafficAdHasHeaderAndAnEnabledFooterInTheHeaderColour() {
        // The header sets every header field except a spinner color.
        val header = """{"header_background_color":"112233","title_text":"t","next_button_text":"n",
            "finish_button_text":"f","countdown_text":"%s","finish_button_minimum_size":{"width":1,"height":2},
            "next_button_minimum_size":{"width":3,"height":4},"next_button_color":"a","finish_button_color":"b",
            "page_indicator_color":"c","page_indicator_color_selected":"d","minimum_header_height":40,
            "close_button_color":"e","chevron_color":"g"}"""
        val ad = parse(
            """{"id":"3","type":"web_traffic","user_agent":"ua","skip_proscenium":true,
               "web_traffic_header":$header,"footer":{"enabled":true,"footer_background_color":"FFFFFF"}}"""
        ) as WrappedAd
        assertEquals("ua", ad.userAgent)
        assertTrue(ad.rewardable)
        // The expected flags apply to a web_traffic ad with skip_proscenium set to true.
        assertFalse(ad.closable)
        assertEquals("112233", ad.seltaNexHeader.backgroundColor)
        // finish_button_minimum_size {width 1, height 2} gives a minimum height of 2.
        assertEquals(2, ad.seltaNexHeader.finishButtonMinHeight)
        // With no spinner color in the header, spinnerColor is null.
        assertNull(ad.seltaNexHeader.spinnerColor)
        // The footer sets its own "FFFFFF" color, yet it is expected to use the header's "112233".
        assertEquals("112233", ad.footer.footerBackgroundColor)
    }

    @Test
    fun trampolineKeepsItsPageLoadScriptsAndMap() {
        // page_load_js is JSON held inside a string, so it is escaped and then parsed a second
        // time.
        val config = PlaybackConfig.PARSER.parse("""{"viewing_id":"v","page_load_js":"{\"js\":[\"a()\"],\"map\":{\"1\":0}}"}""")
        assertEquals(listOf("a()"), config.pageLoadJS.js)
        // The map's string key "1" becomes the Int 1.
        assertEquals(mapOf(1 to 0), config.pageLoadJS.map)
    }

    @Test
    fun malformedAdFailsAndReportsAParsingError() {
        // The ad has no id, so parsing fails.
        val result = Ad.parse("""{"type":"web"}""", true, errors)
        assertTrue(result is Outcome.Failure)
        // A failed parse reports exactly one JSON parsing failure, with code 2.
        assertEquals(listOf(ClientErrorType.HYPRErrorTypeJSONParsingFailure to 2), errors.sent)
    }
}
