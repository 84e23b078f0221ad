package app.common

import android.app.Activity
import com.lorritix.iab.IABNativeInterface
import com.tapjoy.TJPlacement
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * The start: the game's part only. The game gives the helpers its activity, connects billing, buys
 * a product the billing service was given, restores and consumes it, then requests and shows a
 * video ad. Each native callback is printed. Run: mvn -B test -Dtest=GameExample
 */
class GameExample : GameTest() {

    private fun show(what: String, callbacks: List<String>) = println("$what -> " + callbacks.joinToString("\n    ", "\n    "))

    @Test
    fun run() {
        billing.addProduct("gems_100", "100 Gems", 990000, "USD")
        connectBilling()
        println("canMakePurchases -> " + IABNativeInterface.canMakePurchases())
        IABNativeInterface.updateProductInfo("gems_100")
        show("updateProductInfo", listOf(next()!!))

        IABNativeInterface.buyProduct("gems_100", "player-1")
        // The user pays on the Play Store's purchase screen, which hands its result to the game's activity.
        val result = billing.completeBuy()
        iab.onActivityResult(shadowOf(activity).lastIntentSenderRequest.requestCode, Activity.RESULT_OK, result)
        show("buyProduct", calls())
        IABNativeInterface.restorePurchases()
        show("restorePurchases", calls())
        IABNativeInterface.consumeProductAndDeliver(result.getStringExtra("INAPP_PURCHASE_DATA"))
        show("consumeProductAndDeliver", calls())

        ads.init()
        ads.requestVideo("tapjoy_tag_1")
        TJPlacement.addContent("video-tapjoy_tag_1")
        ads.onConnectSuccess() // the ad network stands in: it connects when told to
        show("requestVideo", calls())
        println("isVideoReady -> " + ads.isVideoReady("tapjoy_tag_1"))
        println("showPlacement -> " + ads.showPlacement("video-tapjoy_tag_1"))
        show("shown", calls())
    }
}
