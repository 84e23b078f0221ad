// Stand-in for the Play Store's In-app Billing service (v3 AIDL, which no registry serves):
// the interface with the calls the game's helpers make, and a Stub that is the service itself,
// kept in this process. It answers unpaid: nothing is for sale and nothing is owned until a
// caller's own addProduct and completeBuy (the user paying on the purchase screen) put it there.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public interface IInAppBillingService extends IInterface {

	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	class Stub extends Binder implements IInAppBillingService {

		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		private final Context context;
		/** In-app products for sale: sku to its details JSON. */
		private final Map<String, String> products = new LinkedHashMap<String, String>();
		/** Owned purchases not consumed yet: purchase token to {purchase JSON, signature, sku}. */
		private final Map<String, String[]> purchases = new LinkedHashMap<String, String[]>();
		/** The buy the purchase screen shows: {package, sku, developer payload}. */
		private String[] pendingBuy = null;
		private int orders = 0;

		public Stub(Context context) {
			this.context = context;
			attachInterface(this, DESCRIPTOR);
		}

		public static IInAppBillingService asInterface(IBinder binder) {
			IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
			return local instanceof IInAppBillingService ? (IInAppBillingService) local : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/** Puts an in-app product up for sale. */
		public synchronized void addProduct(String sku, String title, long priceMicros, String currency) throws JSONException {
			products.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("title", title)
					.put("price", String.format(Locale.US, "%.2f %s", priceMicros / 1000000.0, currency))
					.put("price_amount_micros", priceMicros).put("price_currency_code", currency).toString());
		}

		/**
		 * The user pays on the purchase screen: the last buy asked for becomes an owned purchase.
		 * Returns the data the screen hands back to the activity.
		 */
		public synchronized Intent completeBuy() throws Exception {
			orders++;
			String data = new JSONObject().put("orderId", "GPA.0000-" + orders).put("packageName", pendingBuy[0])
					.put("productId", pendingBuy[1]).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
					.put("developerPayload", pendingBuy[2]).put("purchaseToken", "token-" + orders).toString();
			// No Google key here: a digest of the data stands in for its signature.
			String signature = Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8")), Base64.NO_WRAP);
			purchases.put("token-" + orders, new String[] {data, signature, pendingBuy[1]});
			pendingBuy = null;
			return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
		}

		@Override
		public synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
			return apiVersion == 3 && ("inapp".equals(type) || "subs".equals(type)) ? 0 : 3;
		}

		@Override
		public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			ArrayList<String> details = new ArrayList<String>();
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
				if ("inapp".equals(type) && products.containsKey(sku)) {
					details.add(products.get(sku));
				}
			}
			Bundle result = new Bundle();
			result.putInt("RESPONSE_CODE", 0);
			result.putStringArrayList("DETAILS_LIST", details);
			return result;
		}

		@Override
		public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Bundle result = new Bundle();
			if (!"inapp".equals(type) || !products.containsKey(sku)) {
				result.putInt("RESPONSE_CODE", 4);
				return result;
			}
			for (String[] purchase : purchases.values()) {
				if (purchase[2].equals(sku)) {
					result.putInt("RESPONSE_CODE", 7);
					return result;
				}
			}
			pendingBuy = new String[] {packageName, sku, developerPayload};
			Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
			result.putInt("RESPONSE_CODE", 0);
			result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
			return result;
		}

		@Override
		public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			ArrayList<String> data = new ArrayList<String>();
			ArrayList<String> signatures = new ArrayList<String>();
			for (String[] purchase : "inapp".equals(type) ? purchases.values() : new ArrayList<String[]>()) {
				data.add(purchase[0]);
				signatures.add(purchase[1]);
			}
			Bundle result = new Bundle();
			result.putInt("RESPONSE_CODE", 0);
			result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return result;
		}

		@Override
		public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			return purchases.remove(purchaseToken) != null ? 0 : 8;
		}

	}

}
