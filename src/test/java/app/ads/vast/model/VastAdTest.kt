/*
 * Parses a fixed VAST JSON with VastAd.parse and checks the impressions, tracking offsets,
 * skippability, click URLs and verifications it yields. The PORT placeholder in every URL is
 * replaced before parsing. An empty Ad parses with defaults, while a document without an Ad key
 * throws JSONException.
 */
package app.ads.vast.model

import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The VAST JSON the tests use: two tracking events, a progress pixel at 5 s, clicks and two verifications. */
const val VAST = """{"Ad":{
  "Impressions":[{"value":"http://127.0.0.1:PORT/imp"}],
  "Linear":{"Duration":30000,"skipoffset":5000,"MediaFile":{"value":"http://127.0.0.1:PORT/v.mp4","type":"video/mp4"},
    "Trackings":[{"event":"start","value":"http://127.0.0.1:PORT/start"},
      {"event":"progress","offset":5000,"value":"http://127.0.0.1:PORT/p5"},
      {"event":"close","value":"http://127.0.0.1:PORT/close"},{"event":"closeLinear","value":"http://127.0.0.1:PORT/closeLinear"},
      {"event":"skip","value":" "}],
    "VideoClicks":[{"name":"ClickThrough","value":""},{"name":"ClickThrough","value":"http://127.0.0.1:PORT/go"},
      {"name":"ClickTracking","value":"http://127.0.0.1:PORT/ct"}]},
  "ViewableImpression":[{"name":"Viewable","value":"http://127.0.0.1:PORT/viewable"}],
  "AdVerifications":[
    {"vendor":"om","JavaScriptResources":[{"value":"http://127.0.0.1:PORT/om.js","apiFramework":"omid","browserOptional":true}],
     "VerificationParameters":{"value":{"k":1}}},
    {"vendor":"other","JavaScriptResources":[{"value":"http://127.0.0.1:PORT/x.js","apiFramework":"omid"}]}]}}"""

@RunWith(RobolectricTestRunner::class)
class VastAdTest {
    @Test
    fun parsesTheLinearAdAndItsUrls() {
        val ad = VastAd.parse(JSONObject(VAST.replace("PORT", "1")))
        assertEquals(listOf("http://127.0.0.1:1/imp"), ad.impressions.map { it.url })
        assertEquals(5000L, ad.linear.trackings.single { it.event == "progress" }.offset)
        // Skippable because skipoffset 5000 is present; the empty Ad below, with no Linear, is
        // expected not to be.
        assertTrue(ad.isSkippable())
        // There are two ClickThrough entries and the first is empty, so the expected URL shows the
        // empty value is passed over for the next one.
        assertEquals("http://127.0.0.1:1/go", ad.getClickThroughUrl())
        assertEquals(listOf("http://127.0.0.1:1/ct"), ad.getClickTrackingUrls())
        // Both verifications declare the omid framework, yet only "om" is expected. It differs
        // from "other" by carrying browserOptional and VerificationParameters.
        assertEquals(listOf("om"), ad.getOmidVerifications().map { it.vendor })
        // The VerificationParameters object is kept as its JSON text, and a verification without
        // one yields null.
        assertEquals("""{"k":1}""", ad.adVerifications[0].verificationParameters)
        assertEquals(null, ad.adVerifications[1].verificationParameters)
    }

    @Test
    fun defaultsWithoutLinearAndFailsWithoutAd() {
        assertFalse(VastAd.parse(JSONObject("""{"Ad":{}}""")).isSkippable())
        // An AssertionError is not a JSONException, so the throw below escapes the catch and fails
        // the test whenever parse returns normally.
        try {
            VastAd.parse(JSONObject("{}"))
            throw AssertionError("no Ad should throw")
        } catch (expected: JSONException) {
        }
    }
}
