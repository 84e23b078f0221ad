/*
 * Lists the owned in-app purchases, then posts a verify-and-consume request to the game thread for
 * each purchase that matches. If the listing fails or throws, one nativeOnConsumePurchasesFailed
 * call carrying userInitiatedRetry is posted and nothing else happens. Each purchase is parsed
 * inside its own try, so a malformed entry is logged and skipped while the rest are still handled.
 */
package app.common.billing;

import com.ironsource.mediationsdk.IronSource;
import com.lorritix.iab.IABHelper;
import com.lorritix.iab.IABNativeInterface;
import com.lorritix.utils.Console;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Hands the game each owned purchase that was never consumed (all of them, or those of one
 * product), to verify and then consume through consumeProductOnRetry. A failed listing is
 * reported as a failed consume.
 */
public class RetryTask implements Runnable {

	private final IABHelper helper;
	private final boolean userInitiatedRetry;
	private final String productId;

	public RetryTask(IABHelper helper, boolean userInitiatedRetry, String productId) {
		this.helper = helper;
		this.userInitiatedRetry = userInitiatedRetry;
		this.productId = productId;
	}

	@Override
	public void run() {
		ArrayList<String> purchaseData = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		try {
			if (!RestorePurchasesTask.listPurchases(helper, "inapp", purchaseData, signatures)) {
				helper.runOnGameThread(() -> IABNativeInterface.nativeOnConsumePurchasesFailed(userInitiatedRetry));
				return;
			}
		} catch (Exception exception) {
			IronSource.a(this.getClass().getSimpleName(), "[IAB] RetryTask::run  -  Encountered an exception.", Console.Level.ERROR);
			helper.runOnGameThread(() -> IABNativeInterface.nativeOnConsumePurchasesFailed(userInitiatedRetry));
			return;
		}
		for (int i = 0; i < purchaseData.size(); i++) {
			try {
				final String data = purchaseData.get(i);
				// listPurchases adds purchases and signatures in the same order, so index i pairs
				// each purchase with its own signature.
				final String signature = signatures.get(i);
				JSONObject json = new JSONObject(data);
				final String sku = json.getString("productId");
				// optString with a null fallback gives null when the key is missing.
				final String orderId = json.optString("orderId", null);
				final String developerPayload = json.optString("developerPayload", null);
				// For example, with productId "gems" only purchases whose productId is "gems" are
				// posted; a null productId posts every purchase.
				if (productId == null || productId.equals(sku)) {
					// The values are final locals so the lambda can capture them; the game
					// receives them later, on its own thread.
					helper.runOnGameThread(() -> IABNativeInterface.nativeVerifyAndConsumeOnRetry(data, signature, orderId, sku, developerPayload, userInitiatedRetry));
				}
			} catch (Exception exception) {
				IronSource.a(this.getClass().getSimpleName(), "[IAB] RetryTask::run  -  Something failed when parsing the json", Console.Level.ERROR);
			}
		}
	}

}
