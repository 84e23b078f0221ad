/*
 * Drives IABNativeInterface and IABHelper against a Robolectric billing-service stub and asserts
 * the native callbacks GameShadows records. GameTest gives each test a fresh activity and helper.
 * connectBilling binds the stub and drains the startup callbacks. buy completes a purchase by
 * feeding the stub's result to onActivityResult. calls() returns everything the game thread has
 * posted since the last drain, so each assertion sees only what its own step caused. owned() asks
 * the stub what it still holds, which shows whether consumption reached the service.
 */
package app.common

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.android.vending.billing.IInAppBillingService
import com.lorritix.iab.IABNativeInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class BillingTest : GameTest() {

    @Test
    fun connectsToTheBillingServiceAndUnbindsOnStop() {
        // Nothing is bound yet, so purchases are reported as impossible.
        assertFalse(IABNativeInterface.canMakePurchases())
        connectBilling()
        assertTrue(IABNativeInterface.canMakePurchases())
        // The default stub reports support status 0. The stub below returns 3, and
        // canMakePurchases then turns false.
        assertEquals(0, IABNativeInterface.getBillingSupportStatus())
        iab.disconnect()
        // The second disconnect is deliberate: the unbound list must hold the connection exactly
        // once.
        iab.disconnect()
        assertEquals(listOf(iab.serviceConnection), shadowOf(activity.application).unboundServiceConnections)
    }

    @Test
    fun cannotPurchaseWithoutAServiceOrWithoutSupport() {
        // connect() with no service registered leaves billing unavailable, and restore and buy
        // then post no callback at all.
        iab.connect()
        assertFalse(iab.billingAvailable)
        IABNativeInterface.restorePurchases()
        IABNativeInterface.buyProduct("gems", "p")
        assertEquals(emptyList<String>(), calls())
        connectBilling(object : IInAppBillingService.Stub(activity) {
            // Returning 3 from isBillingSupported models a device where in-app billing is
            // unsupported.
            override fun isBillingSupported(apiVersion: Int, packageName: String?, type: String?) = 3
        })
        assertFalse(IABNativeInterface.canMakePurchases())
        assertEquals(3, IABNativeInterface.getBillingSupportStatus())
    }

    @Test
    fun buyingReportsTheSignedPurchase() {
        billing.addProduct("gems", "Gems", 990000, "USD")
        connectBilling()
        IABNativeInterface.buyProduct("gems", "player-7")
        // The purchase screen is launched through an intent sender with request code 10501. Only
        // that code is later accepted in onActivityResult, and nothing is reported until the
        // result arrives.
        assertEquals(10501, shadowOf(activity).lastIntentSenderRequest.requestCode)
        assertEquals(emptyList<String>(), calls())
        val data = billing.completeBuy()
        // An OK result carrying the stub's data reports success with the product, purchase JSON,
        // signature, order GPA.0000-1 and the payload "player-7".
        iab.onActivityResult(10501, Activity.RESULT_OK, data)
        val json = data.getStringExtra("INAPP_PURCHASE_DATA")
        val signature = data.getStringExtra("INAPP_DATA_SIGNATURE")
        assertEquals(listOf("nativeOnBuyProductSuccessful[gems, $json, $signature, GPA.0000-1, player-7]"), calls())
    }

    @Test
    fun cancelledFailedOrMalformedBuysReportNoPurchase() {
        // Four results give three callbacks. Cancel reports cancelled, while an OK result with
        // data but no signature and a first-user result each report an error. Request code 42 is
        // not the purchase code and is ignored.
        iab.onActivityResult(10501, Activity.RESULT_CANCELED, null)
        iab.onActivityResult(10501, Activity.RESULT_OK, Intent().putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"GPA.1\"}"))
        iab.onActivityResult(10501, Activity.RESULT_FIRST_USER, null)
        iab.onActivityResult(42, Activity.RESULT_OK, null)
        assertEquals(listOf("nativeOnBuyProductCancelled[]", "nativeOnBuyProductError[]", "nativeOnBuyProductError[]"), calls())
    }

    @Test
    fun buyingAnOwnedProductRetriesItForTheUser() {
        billing.addProduct("gems", "Gems", 990000, "USD")
        billing.addProduct("coins", "Coins", 490000, "USD")
        connectBilling()
        // Buying coins first makes the gems purchase order GPA.0000-2, which the retry callback
        // must carry.
        buy("coins", "player-7")
        val (json, signature) = buy("gems", "player-7")
        // Buying gems while gems is still owned reports the owned purchase to
        // nativeVerifyAndConsumeOnRetry, with its order, payload and the flag true.
        IABNativeInterface.buyProduct("gems", "player-7")
        assertEquals(listOf("nativeVerifyAndConsumeOnRetry[$json, $signature, GPA.0000-2, gems, player-7, true]"), calls())
        // Consuming on retry with true delivers the purchase and then reports the user-started
        // retry as successful, in that order.
        IABNativeInterface.consumeProductOnRetry(json, true)
        assertEquals(listOf("nativeDeliverConsumedPurchases[[$json]]", "nativeOnUserInitiatedRetrySuccessful[]"), calls())
    }

    @Test
    fun consumingDeliversOnlyWhenAskedAndFailsForWhatIsNotOwned() {
        billing.addProduct("gems", "Gems", 990000, "USD")
        billing.addProduct("coins", "Coins", 490000, "USD")
        connectBilling()
        val (gems) = buy("gems", "a")
        val (coins) = buy("coins", "b")
        // Both purchases are consumed, but only the delivering variant posts a callback; owned()
        // then shows the service holds neither.
        IABNativeInterface.consumeProductAndDeliver(gems)
        IABNativeInterface.consumeProductWithoutDelivering(coins)
        assertEquals(listOf("nativeDeliverConsumedPurchases[[$gems]]"), calls())
        assertEquals(emptyList<String>(), owned())
        // Gems was already consumed, so a retry fails, and the false flag is echoed back.
        IABNativeInterface.consumeProductOnRetry(gems, false)
        assertEquals(listOf("nativeOnConsumePurchasesFailed[false]"), calls())
        buy("gems", "c")
        buy("coins", "d")
        // The debug path consumes everything owned without posting any callback.
        IABNativeInterface.debugConsumeAllIncludingPets()
        assertEquals(emptyList<String>(), calls())
        assertEquals(emptyList<String>(), owned())
    }

    @Test
    fun restoreReportsOwnedPurchasesOrNone() {
        billing.addProduct("gems", "Gems", 990000, "USD")
        connectBilling()
        IABNativeInterface.restorePurchases()
        // With nothing owned, restore reports no products rather than an empty success.
        assertEquals(listOf("nativeOnRestoreNoProductsToRestore[]"), calls())
        val (json, signature) = buy("gems", "a")
        IABNativeInterface.restorePurchases()
        // Restore hands the purchase JSON and signatures as two parallel arrays.
        assertEquals(listOf("nativeOnRestoreSuccessful[[$json], [$signature]]"), calls())
    }

    @Test
    fun aFailingServiceFailsRestoreAndRetry() {
        connectBilling(object : IInAppBillingService.Stub(activity) {
            // A RESPONSE_CODE of 6 from getPurchases makes both restore and automatic retry fail,
            // and the retry failure carries false.
            override fun getPurchases(apiVersion: Int, packageName: String?, type: String?, token: String?) =
                Bundle().apply { putInt("RESPONSE_CODE", 6) }
        })
        IABNativeInterface.restorePurchases()
        IABNativeInterface.autoRetryUnconsumedPurchases()
        assertEquals(listOf("nativeOnRestoreFailed[]", "nativeOnConsumePurchasesFailed[false]"), calls())
    }

    @Test
    fun automaticRetryHandsOverEveryUnconsumedPurchase() {
        billing.addProduct("gems", "Gems", 990000, "USD")
        billing.addProduct("coins", "Coins", 490000, "USD")
        connectBilling()
        val (gems, gemsSignature) = buy("gems", "a")
        val (coins, coinsSignature) = buy("coins", "b")
        // Every unconsumed purchase is handed to the game in purchase order with flag false.
        // Nothing is consumed until the game answers through consumeProductOnRetry.
        IABNativeInterface.autoRetryUnconsumedPurchases()
        assertEquals(listOf("nativeVerifyAndConsumeOnRetry[$gems, $gemsSignature, GPA.0000-1, gems, a, false]",
            "nativeVerifyAndConsumeOnRetry[$coins, $coinsSignature, GPA.0000-2, coins, b, false]"), calls())
        IABNativeInterface.consumeProductOnRetry(coins, false)
        assertEquals(listOf("nativeDeliverConsumedPurchases[[$coins]]"), calls())
        // Only coins was answered, so gems stays owned.
        assertEquals(listOf(gems), owned())
    }

    @Test
    fun productInfoReportsPriceTitleAndCurrency() {
        billing.addProduct("gems", "Gems", 990000, "USD")
        connectBilling()
        IABNativeInterface.updateProductInfo("gems")
        // A price of 990000 micros gives 0.99, shown as "0.99 USD" and passed as the double 0.99.
        // next() waits for this single callback instead of draining the queue.
        assertEquals("nativeOnProductInfoReceived[gems, 0.99 USD, Gems, 0.99, USD]", next())
    }

    @Test
    fun errorDialogAbortsOnceConfirmed() {
        IABNativeInterface.showErrorDialogAndAbort("Purchase failed", "Try again later")
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Purchase failed", shadowOf(dialog).title)
        assertEquals("Try again later", shadowOf(dialog).message)
        assertEquals(emptyList<String>(), calls())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The button's effect is posted to the main looper, so abort is reported only after the
        // looper idles, and never before the user confirms.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("nativeAbortTransactions[]"), calls())
    }
}
