/*
 * Checks the native objects that the core JS calls through the bridge. Each test starts an
 * AdServer and a controller. It invokes native methods the way the JS would, through server.call,
 * and then pumps the main looper until the expected script, request or consent value appears in
 * the server's records. The areas covered are consent, shared preference values, local storage,
 * request parameters, client error posting and what cleanup stops.
 */
package coretest

import android.preference.PreferenceManager
import app.sdk.tasks.ClientErrorType
import com.hyprmx.android.sdk.consent.ConsentStatus
import kotlinx.coroutines.isActive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class BridgeTest : CoreTest() {
    /**
     * True once any script the server recorded starts with prefix; used to wait for callbacks the
     * native side pushes into JS, such as a watcher's onValueChanged.
     */
    private fun scripted(prefix: String) = server.scripts.any { it.startsWith(prefix) }

    @Test
    fun consentReachesJsInitiallyAndOnChange() {
        serve()
        val controller = controller(ConsentStatus.CONSENT_GIVEN)
        await { controller.initialize(server.coreJs(1)) }
        pump { server.consent.isNotEmpty() }
        controller.consentStatus = ConsentStatus.CONSENT_DECLINED
        // The change must push a second consent value, so the wait is for the list to reach two
        // before both entries are compared.
        pump { server.consent.size == 2 }
        // The test expects consent given to arrive as 1 and declined as 2, and the getter to
        // answer the latest value.
        assertEquals(listOf(1, 2), server.consent)
        assertEquals(2, server.call("HYPRNativeConsentController", "getConsentStatus"))
    }

    @Test
    fun sharedValuesLocalStorageAndRequestParameters() {
        serve()
        initialized()
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        prefs.edit().putInt("volume", 7).commit()
        assertEquals("""{"value":7}""", server.call("HYPRSharedDataController", "getSharedValue", "volume"))
        // A key with no stored preference answers an empty JSON object rather than a value or
        // null.
        assertEquals("{}", server.call("HYPRSharedDataController", "getSharedValue", "missing"))
        server.call("HYPRSharedDataController", "monitorSharedValue", "watcher", "volume")
        // Once monitorSharedValue has registered watcher for volume, committing a new value is
        // expected to reach JS as a call on that watcher carrying key and value.
        prefs.edit().putInt("volume", 3).commit()
        pump { scripted("""watcher.onValueChanged({"key":"volume","value":3})""") }

        // Before anything is set, this key is expected to read as the string false.
        assertEquals("false", server.call("hyprMXLocalStorage", "getItem", "ad_id_opted_out"))
        server.call("hyprMXLocalStorage", "setItem", "token", "abc")
        assertEquals("abc", server.call("hyprMXLocalStorage", "getItem", "token"))

        server.call("HYPRRequestParamListener", "getCatalogFrameParams", "rewarded", "cb")
        pump { scripted("cb(\"rewarded\"") }
        // The catalog frame parameters passed to the callback must carry the distributor id the
        // controller was built with.
        assertTrue(server.scripts.last { it.startsWith("cb(") }.contains("\"hypr_app_id\":\"distributor-1\""))
        assertEquals(false, server.call("HYPRRequestParamListener", "getIsLowPowerEnabled"))
        server.call("HYPRRequestParamListener", "getTrackingParams", "rewarded", "http://127.0.0.1/t", "tcb")
        pump { scripted("tcb(\"rewarded\", ") }
    }

    @Test
    fun clientErrorsArePostedFromTheSeverityThreshold() {
        serve()
        val controller = initialized()
        // Severity 2 is below the posting threshold, while 3 and the JS-side capture at 4 are
        // posted, so exactly two POSTs are awaited and the minor message must be absent.
        controller.clientErrorController.sendClientError(ClientErrorType.HYPRErrorTypeSDKInternalError, "minor", 2)
        controller.clientErrorController.sendClientError(ClientErrorType.HYPRErrorTypeSDKInternalError, "major", 3)
        server.call("HYPRErrorController", "sendClientErrorCapture", "collection", "type", "from js", 4)
        pump { server.requests.count { it.startsWith("POST /client_error_captures") } == 2 }
        assertTrue(server.requests.any { "\"errorMessage\":\"major\"" in it } && server.requests.any { "\"errorMessage\":\"from js\"" in it })
        assertFalse(server.requests.any { "\"errorMessage\":\"minor\"" in it })
    }

    @Test
    fun cleanupStopsTheController() {
        serve()
        val controller = initialized()
        server.call("HYPRSharedDataController", "monitorSharedValue", "watcher", "volume")
        await { controller.cleanup() }
        // Cleanup is expected to cancel the controller's scope, so the preference commit after it
        // must not reach the watcher registered before.
        assertFalse(controller.scope.isActive)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("volume", 1).commit()
        assertFalse(scripted("watcher"))
    }
}
