package app.common.billing;

import com.lorritix.iab.IABHelper;
import com.lorritix.iab.IABNativeInterface;

/**
 * Tells the game, on the game thread, that a purchase went through. The purchase JSON and its
 * signature are passed on as the service gave them.
 */
public class BuyProductSuccessTask implements Runnable {

	private final IABHelper helper;
	private final String productId;
	private final String purchaseData;
	private final String signature;
	private final String orderId;
	private final String developerPayload;

	public BuyProductSuccessTask(IABHelper helper, String productId, String purchaseData, String signature, String orderId, String developerPayload) {
		this.helper = helper;
		this.productId = productId;
		this.purchaseData = purchaseData;
		this.signature = signature;
		this.orderId = orderId;
		this.developerPayload = developerPayload;
	}

	@Override
	public void run() {
		IABNativeInterface.nativeOnBuyProductSuccessful(productId, purchaseData, signature, orderId, developerPayload);
	}

}
