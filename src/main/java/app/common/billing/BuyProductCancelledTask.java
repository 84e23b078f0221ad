package app.common.billing;

import com.lorritix.iab.IABHelper;
import com.lorritix.iab.IABNativeInterface;

/**
 * Tells the game, on the game thread, that the user cancelled the purchase flow.
 */
public class BuyProductCancelledTask implements Runnable {

	private final IABHelper helper;

	public BuyProductCancelledTask(IABHelper helper) {
		this.helper = helper;
	}

	@Override
	public void run() {
		IABNativeInterface.nativeOnBuyProductCancelled();
	}

}
