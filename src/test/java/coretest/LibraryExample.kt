package coretest

import app.activity.tasks.AdState
import app.cache.init.HyprMXController
import app.listeners.ForwardingViewControllerModule
import com.hyprmx.android.sdk.activity.HyprMXBaseFullScreenWebViewController
import com.hyprmx.android.sdk.activity.HyprMXOfferViewerActivity
import com.hyprmx.android.sdk.consent.ConsentStatus
import com.hyprmx.android.sdk.core.HyprMXErrors
import com.hyprmx.android.sdk.placement.Placement
import com.hyprmx.android.sdk.placement.RewardedPlacementListener
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The start: the host app's part, against the ad server stand-in. On the main thread it builds the
 * controller, initializes, gets a placement, sets a listener, loads and shows it, and prints each
 * listener call, the screen started and what it shows; its page pays the reward out, then the example closes it. Run: mvn -B test -Dtest=LibraryExample
 */
class LibraryExample : CoreTest() {
    @Test
    fun run() {
        serve()
        val controller = HyprMXController(app, "distributor-1", "user-1", ConsentStatus.CONSENT_GIVEN)
        println("initialize(core JS from ${server.url}): " + await { controller.initialize(server.coreJs(1)) }::class.simpleName)
        var started = false
        var closed = false
        var rewarded = false
        val listener = object : RewardedPlacementListener {
            override fun onAdAvailable(placement: Placement) = println("onAdAvailable(${placement.name})")
            override fun onAdNotAvailable(placement: Placement) = println("onAdNotAvailable(${placement.name})")
            override fun onAdExpired(placement: Placement) = println("onAdExpired(${placement.name})")
            override fun onAdStarted(placement: Placement) = println("onAdStarted(${placement.name})").also { started = true }
            override fun onAdClosed(placement: Placement, finished: Boolean) = println("onAdClosed(${placement.name}, $finished)").also { closed = true }
            override fun onAdDisplayError(placement: Placement, hyprMXError: HyprMXErrors) = println("onAdDisplayError(${placement.name}, $hyprMXError)")
            override fun onAdRewarded(placement: Placement, rewardName: String, rewardValue: Int) = println("onAdRewarded(${placement.name}, $rewardName, $rewardValue)").also { rewarded = true }
        }
        val placement = controller.getPlacement("rewarded").setPlacementListener(listener)
        placement.loadAd()
        pump { placement.isAdAvailable }
        placement.showAd()
        pump { started && AdState.ad != null }
        val intent = shadowOf(app).nextStartedActivity
        println("screen started: " + intent.component?.className)
        Robolectric.buildActivity(HyprMXOfferViewerActivity::class.java, intent).setup()
        val screen = (AdState.ad as ForwardingViewControllerModule).viewController as HyprMXBaseFullScreenWebViewController
        println("it shows: ${screen::class.simpleName} on ${shadowOf(screen.webView).lastLoadedUrl}")
        // The stand-in's offer page calls payoutComplete; the library then asks the core JS for the reward.
        pump { rewarded }
        screen.closeButton.performClick()
        pump { closed }
    }
}
