package app.common.billing;

import android.os.Bundle;

import com.ironsource.mediationsdk.IronSource;
import com.lorritix.iab.IABHelper;
import com.lorritix.iab.IABNativeInterface;
import com.lorritix.utils.Console;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Looks up one product's details at the billing service (on its own thread) and hands its price,
 * title, price as a number and currency to the game on the game thread. A failed lookup or an
 * unknown product gives no callback.
 */
public class UpdateProductInfoTask implements Runnable {

	private final IABHelper helper;
	private final String productId;

	public UpdateProductInfoTask(IABHelper helper, String productId) {
		this.helper = helper;
		this.productId = productId;
	}

	@Override
	public void run() {
		try {
			ArrayList<String> skus = new ArrayList<String>();
			skus.add(productId);
			Bundle query = new Bundle();
			query.putStringArrayList("ITEM_ID_LIST", skus);
			Bundle details = helper.serviceConnection.service.getSkuDetails(3, helper.activity.getPackageName(), "inapp", query);
			int code = details.getInt("RESPONSE_CODE");
			ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
			if (code != 0 || list == null) {
				IronSource.a(this.getClass().getSimpleName(), "[IAB] UpdateProductInfoTask::run  -  response code = " + code, Console.Level.ERROR);
				return;
			}
			for (String item : list) {
				final JSONObject json = new JSONObject(item);
				if (productId.equals(json.getString("productId"))) {
					final String price = json.getString("price");
					final String title = json.getString("title");
					final double priceFloat = json.getLong("price_amount_micros") / 1000000.0;
					final String currencyCode = json.getString("price_currency_code");
					helper.runOnGameThread(() -> IABNativeInterface.nativeOnProductInfoReceived(productId, price, title, priceFloat, currencyCode));
				}
			}
		} catch (Exception exception) {
			IronSource.a(this.getClass().getSimpleName(), "[IAB] UpdateProductInfoTask::run  -  Encountered an exception.", Console.Level.ERROR);
			exception.printStackTrace();
		}
	}

}
