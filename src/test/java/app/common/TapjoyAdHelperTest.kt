/*
 * Drives TapjoyAdHelper through the video and interstitial flows. TJPlacement.addContent decides
 * which placement has content, and GameShadows maps tags to placement ids. A video requested
 * before connecting reports nothing until the connection succeeds. An interstitial without content
 * reports a failed load and can be requested again.
 */
package app.common

import com.tapjoy.TJPlacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TapjoyAdHelperTest : GameTest() {

    @Test
    fun aVideoRequestedBeforeConnectLoadsOnceConnectedThenShowsAndCloses() {
        ads.init()
        ads.requestVideo("tapjoy_tag_1")
        TJPlacement.addContent("video-tapjoy_tag_1")
        // Content already exists, but nothing is reported before onConnectSuccess.
        assertEquals(emptyList<String>(), calls())
        ads.onConnectSuccess()
        ads.requestVideo("tapjoy_tag_1")
        // Two requests produce a single loaded callback.
        assertEquals(listOf("nativeOnVideoLoaded[tapjoy_tag_1, true]"), calls())
        ads.onVideoComplete()
        assertTrue(ads.isVideoReady("tapjoy_tag_1"))
        // Completing the video alone posts nothing and leaves it ready; the closed callback, with
        // completed true, comes from showPlacement.
        assertEquals(emptyList<String>(), calls())
        assertTrue(ads.showPlacement("video-tapjoy_tag_1"))
        // Showing consumes the video, so it is no longer ready.
        assertFalse(ads.isVideoReady("tapjoy_tag_1"))
        assertEquals(listOf("nativeOnVideoClosed[true]"), calls())
    }

    @Test
    fun anInterstitialWithoutContentFailsToLoadAndCanBeRequestedAgain() {
        ads.init()
        ads.onConnectSuccess()
        ads.requestInterstitial("tapjoy_2")
        assertFalse(ads.isInterstitialReady("tapjoy_2"))
        TJPlacement.addContent("inter-tapjoy_2")
        ads.requestInterstitial("tapjoy_2")
        assertTrue(ads.isInterstitialReady("tapjoy_2"))
        assertTrue(ads.showPlacement("inter-tapjoy_2"))
        assertEquals(listOf("nativeOnInterstitialLoaded[tapjoy_2, false]", "nativeOnInterstitialLoaded[tapjoy_2, true]",
            "nativeOnInterstitialClosed[tapjoy_2]"), calls())
    }
}
