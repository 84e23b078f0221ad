package app.common.billing;

import android.os.Bundle;
import android.os.RemoteException;

import com.ironsource.mediationsdk.IronSource;
import com.lorritix.iab.IABHelper;
import com.lorritix.utils.Console;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists every owned in-app purchase at the billing service and reports the purchases (JSON) with
 * their signatures, that there are none, or that the service could not be asked.
 */
public class RestorePurchasesTask implements Runnable {

	private final IABHelper helper;

	public RestorePurchasesTask(IABHelper helper) {
		this.helper = helper;
	}

	@Override
	public void run() {
		ArrayList<String> purchaseData = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		try {
			if (!listPurchases(helper, "inapp", purchaseData, signatures)) {
				helper.notifyRestoreFailed();
				return;
			}
		} catch (Exception exception) {
			IronSource.a(this.getClass().getSimpleName(), "[IAB] RestorePurchasesTask::run  -  Encountered an exception.", Console.Level.ERROR);
			helper.notifyRestoreFailed();
			return;
		}
		if (purchaseData.isEmpty()) {
			helper.notifyRestoreNoProductsToRestore();
		} else {
			helper.notifyRestoreSuccessful(purchaseData.toArray(new String[0]), signatures.toArray(new String[0]));
		}
	}

	/**
	 * Adds the owned purchases of a type (JSON and signature), page by page, to the lists. Returns
	 * false when the service answers with an error code.
	 */
	static boolean listPurchases(IABHelper helper, String type, List<String> purchaseData, List<String> signatures) throws RemoteException {
		String continuationToken = null;
		do {
			Bundle purchases = helper.serviceConnection.service.getPurchases(3, helper.activity.getPackageName(), type, continuationToken);
			if (purchases.getInt("RESPONSE_CODE") != 0) {
				IronSource.a("RestorePurchasesTask", "[IAB] getPurchases  -  response code = " + purchases.getInt("RESPONSE_CODE"), Console.Level.ERROR);
				return false;
			}
			purchaseData.addAll(purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST"));
			signatures.addAll(purchases.getStringArrayList("INAPP_DATA_SIGNATURE_LIST"));
			continuationToken = purchases.getString("INAPP_CONTINUATION_TOKEN");
		} while (continuationToken != null);
		return true;
	}

}
