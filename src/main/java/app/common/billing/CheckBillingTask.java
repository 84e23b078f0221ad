package app.common.billing;

import com.ironsource.mediationsdk.IronSource;
import com.lorritix.iab.IABHelper;
import com.lorritix.utils.Console;

/**
 * Asks the billing service, on the game thread, whether in-app purchases are supported, and
 * stores the answer on the connection (canMakePurchases and getBillingSupportStatus read it).
 * addProductDetails is not used: the game looks up each product itself through updateProductInfo.
 */
public class CheckBillingTask implements Runnable {

	private final IABHelper helper;

	public CheckBillingTask(IABHelper helper, boolean addProductDetails) {
		this.helper = helper;
	}

	@Override
	public void run() {
		IronSource.a(this.getClass().getSimpleName(), "[IAB] CheckBillingTask::run", Console.Level.DEBUG);
		helper.serviceConnection.updateBillingSupportStatus();
	}

}
