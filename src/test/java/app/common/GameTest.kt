package app.common

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import com.android.vending.billing.IInAppBillingService
import com.lorritix.ads.TapjoyAdHelper
import com.lorritix.iab.IABHelper
import com.lorritix.iab.IABNativeInterface
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The game's side for the tests and the example: its activity, the billing service and the native callbacks. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.lorritix"], shadows = [GameShadows.Billing::class, GameShadows.Videos::class, GameShadows.Interstitials::class])
abstract class GameTest {
    lateinit var activity: Activity
    lateinit var billing: IInAppBillingService.Stub
    val iab: IABHelper get() = IABHelper.getInstance()
    val ads: TapjoyAdHelper get() = TapjoyAdHelper.getInstance()

    @Before
    fun startGame() {
        GameShadows.calls.clear()
        IABHelper.instance = null
        TapjoyAdHelper.instance = null
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        billing = IInAppBillingService.Stub(activity)
        iab.activity = activity
        ads.activity = activity
    }

    /** Installs the billing service as the Play Store has it, then connects as the game's onStart does. */
    fun connectBilling(service: IInAppBillingService.Stub = billing) {
        val bind = "com.android.vending.billing.InAppBillingService.BIND"
        val name = ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService")
        shadowOf(activity.packageManager).addServiceIfNotPresent(name)
        shadowOf(activity.packageManager).addIntentFilterForService(name, IntentFilter(bind))
        shadowOf(activity.application).setComponentNameAndServiceForBindServiceForIntent(
            Intent(bind).setPackage("com.android.vending"), name, service)
        iab.connect()
        shadowOf(Looper.getMainLooper()).idle()
        calls()
    }

    /** The next native callback, waiting for it. */
    fun next(): String? = GameShadows.calls.poll(5, SECONDS)

    /** Every native callback so far, once the game thread has run what was posted to it. */
    fun calls(): List<String> {
        val done = CountDownLatch(1)
        iab.runOnGameThread { done.countDown() }
        done.await(5, SECONDS)
        return generateSequence { GameShadows.calls.poll() }.toList()
    }

    /** Buys a product the service has as the user would, paying on the purchase screen; returns the purchase JSON and signature. */
    fun buy(sku: String, payload: String): Pair<String, String> {
        IABNativeInterface.buyProduct(sku, payload)
        val data = billing.completeBuy()
        iab.onActivityResult(shadowOf(activity).lastIntentSenderRequest.requestCode, Activity.RESULT_OK, data)
        calls()
        return Pair(data.getStringExtra("INAPP_PURCHASE_DATA")!!, data.getStringExtra("INAPP_DATA_SIGNATURE")!!)
    }

    /** The purchases the billing service holds as owned. */
    fun owned(): List<String> = billing.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST")!!
}
