package app.common.billing;

import com.lorritix.iab.IABHelper;
import com.lorritix.iab.IABNativeInterface;

/**
 * Tells the game, on the game thread, that the purchase flow failed.
 */
public class BuyProductErrorTask implements Runnable {

	private final IABHelper helper;

	public BuyProductErrorTask(IABHelper helper) {
		this.helper = helper;
	}

	@Override
	public void run() {
		IABNativeInterface.nativeOnBuyProductError();
	}

}
