package app.common.billing;

import com.ironsource.mediationsdk.IronSource;
import com.lorritix.iab.IABHelper;
import com.lorritix.iab.IABNativeInterface;
import com.lorritix.utils.Console;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Consumes one purchase (its JSON) at the billing service, or every owned purchase when it is
 * null (subscriptions too when consumeSubscription), and hands the consumed purchases to the game
 * when deliverProduct. The third argument carries whether a retry was started by the user
 * (consumeProductOnRetry passes userInitiated there): a consume on such a retry that succeeds is
 * reported with nativeOnUserInitiatedRetrySuccessful, and a failed consume reports the flag.
 */
public class ConsumePurchaseTask implements Runnable {

	private final IABHelper helper;
	private final boolean deliveryOnRetry;
	private final boolean userInitiatedRetry;
	private final String purchaseData;
	private final boolean consumeSubscription;
	private final boolean deliverProduct;

	public ConsumePurchaseTask(IABHelper helper, boolean deliveryOnRetry, boolean userInitiatedRetry, String purchaseData, boolean consumeSubscription, boolean deliverProduct) {
		this.helper = helper;
		this.deliveryOnRetry = deliveryOnRetry;
		this.userInitiatedRetry = userInitiatedRetry;
		this.purchaseData = purchaseData;
		this.consumeSubscription = consumeSubscription;
		this.deliverProduct = deliverProduct;
	}

	@Override
	public void run() {
		ArrayList<String> toConsume = new ArrayList<String>();
		ArrayList<String> consumed = new ArrayList<String>();
		boolean ok = true;
		try {
			if (purchaseData == null) {
				ArrayList<String> signatures = new ArrayList<String>();
				ok = RestorePurchasesTask.listPurchases(helper, "inapp", toConsume, signatures)
				     && (!consumeSubscription || RestorePurchasesTask.listPurchases(helper, "subs", toConsume, signatures));
			} else {
				toConsume.add(purchaseData);
			}
			for (String data : toConsume) {
				String purchaseToken = new JSONObject(data).getString("purchaseToken");
				int code = helper.serviceConnection.service.consumePurchase(3, helper.activity.getPackageName(), purchaseToken);
				IronSource.a(this.getClass().getSimpleName(), "[IAB] ConsumePurchaseTask::run  -  response code = " + code, Console.Level.DEBUG);
				if (code == 0) {
					consumed.add(data);
				} else {
					ok = false;
				}
			}
		} catch (Exception exception) {
			IronSource.a(this.getClass().getSimpleName(), "[IAB] ConsumePurchaseTask::run  -  Encountered an exception.", Console.Level.ERROR);
			ok = false;
		}
		if (deliverProduct && !consumed.isEmpty()) {
			helper.deliverConsumedPurchases(consumed.toArray(new String[0]));
		}
		if (!ok) {
			helper.runOnGameThread(() -> IABNativeInterface.nativeOnConsumePurchasesFailed(userInitiatedRetry));
		} else if (deliveryOnRetry && userInitiatedRetry) {
			helper.runOnGameThread(() -> IABNativeInterface.nativeOnUserInitiatedRetrySuccessful());
		}
	}

}
