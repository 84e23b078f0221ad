package app.common.billing;

import com.lorritix.iab.IABHelper;
import com.lorritix.iab.IABNativeInterface;

/**
 * Hands the game, on the game thread, the purchases (JSON) just consumed, for delivery.
 */
public class DeliverConsumedPurchasesTask implements Runnable {

	private final IABHelper helper;
	private final String[] consumedPurchaseDetails;

	public DeliverConsumedPurchasesTask(IABHelper helper, String[] consumedPurchaseDetails) {
		this.helper = helper;
		this.consumedPurchaseDetails = consumedPurchaseDetails;
	}

	@Override
	public void run() {
		IABNativeInterface.nativeDeliverConsumedPurchases(consumedPurchaseDetails);
	}

}
