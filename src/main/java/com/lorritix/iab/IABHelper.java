/*
 * Connects the app to the Play Store in-app billing service and turns purchase, restore, consume
 * and retry requests into task objects. connect must run first: it binds serviceConnection only
 * when a service answers the billing bind intent, and buyProduct reads serviceConnection.service.
 * A purchase goes out through getBuyIntent and startIntentSenderForResult. The result comes back
 * in onActivityResult under REQUESTCODE_PURCHASE, where the purchase JSON is parsed and a success,
 * cancelled or error task is queued. Most work is passed to runOnUiThread or runOnGameThread,
 * product info lookups run on a new thread, and disconnect unbinds at most once.
 */
package com.lorritix.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.ironsource.mediationsdk.IronSource;
import com.lorritix.helpers.BaseHelper;
import com.lorritix.helpers.CrashUtilsJNI;
import com.lorritix.utils.Console;

import app.common.billing.BuyProductCancelledTask;
import app.common.billing.BuyProductErrorTask;
import app.common.billing.BuyProductSuccessTask;
import app.common.billing.CheckBillingTask;
import app.common.billing.ConsumePurchaseTask;
import app.common.billing.DeliverConsumedPurchasesTask;
import app.common.billing.ErrorDialogTask;
import app.common.billing.RestoreFailedTask;
import app.common.billing.RestoreNoProductsTask;
import app.common.billing.RestorePurchasesTask;
import app.common.billing.RestoreSuccessTask;
import app.common.billing.RetryTask;
import app.common.billing.UpdateProductInfoTask;

import java.util.List;

import org.json.JSONObject;

public class IABHelper extends BaseHelper {

	/**
	 * Passed to startIntentSenderForResult and matched in onActivityResult; results carrying any
	 * other request code are not handled here.
	 */
	private static final int REQUESTCODE_PURCHASE = 10501;
	/**
	 * When getBuyIntent answers with this code, buyProduct starts a user-initiated retry for the
	 * product instead of a purchase screen.
	 */
	private static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

	//
	// Variables
	//

	public boolean billingAvailable = false;

	// Services
	public IABServiceConnection serviceConnection = new IABServiceConnection();


	//
	// Singleton
	//

	public static IABHelper instance = null;
	/**
	 * Creates the instance on the first call; the native bridge reaches the helper through this
	 * accessor.
	 */
	public static IABHelper getInstance() {
		if (instance == null) {
			instance = new IABHelper();
		}
		return instance;
	}


	//
	// Methods
	//

	//	-	Init   ------------------------------------------------------------------------------------------

	@Override
	public void connect() {
		// If GooglePlay is available, bind to the service
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Tying the intent to the Play Store package means only that app's service can match. An
		// empty query result leaves billingAvailable false and nothing is bound.
		serviceIntent.setPackage("com.android.vending");
		List<ResolveInfo> list = activity.getPackageManager().queryIntentServices(serviceIntent, 0);
		if (list != null && list.isEmpty() == false) {
			this.billingAvailable = true;
			// The binding activity is stored on the connection so disconnect unbinds from that
			// same activity.
			serviceConnection.activity = activity;
			activity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		} else {
			IronSource.a(this.getClass().getSimpleName(), "GooglePlay in-app Billing not available!", Console.Level.ERROR);
			this.billingAvailable = false;
		}
	}

	//	-	OnStop   ----------------------------------------------------------------------------------------

	@Override
	public void disconnect() {
		// Unbind the service, only if it is bound and not already unbound
		try {
			if (serviceConnection != null && activity != null) {
				// All conditions must hold: bound, unbound not yet set, and a non-null service.
				// Setting unbound before unbindService makes a second disconnect skip the call,
				// even if unbindService throws.
				if (serviceConnection.bound && !serviceConnection.unbound && serviceConnection.service != null) {
					Activity boundActivity = serviceConnection.activity;
					if (boundActivity != null) {
						serviceConnection.unbound = true;
						boundActivity.unbindService(serviceConnection);
					}
				}
			}
		} catch (Exception exception) {
			IronSource.a(this.getClass().getSimpleName(), "[IAB] IABHelper::onStop  -  Encountered an exception.", Console.Level.ERROR);
			exception.printStackTrace();
			CrashUtilsJNI.logForCrash("IABHelper::OnStop() was called and tried to unbind the IABService, but no service was bound!");
		}
	}


	//	-	Check Billing   ---------------------------------------------------------------------------------

	public void checkBilling(boolean addProductDetails) {
		// Handed to the game thread, with addProductDetails passed straight to CheckBillingTask.
		runOnGameThread(new CheckBillingTask(this, addProductDetails));
	}


	//	-	Update Product Info   ---------------------------------------------------------------------------

	public void updateProductInfo(final String productId) {
		IronSource.a(this.getClass().getSimpleName(), "[IAB] IABHelper::updateProductInfo", Console.Level.DEBUG);
		// Each call starts its own thread, so several product lookups can run at once.
		Thread thread = new Thread(new UpdateProductInfoTask(this, productId));
		thread.start();
	}


	//	-	Buy Product   -----------------------------------------------------------------------------------

	public void buyProduct(final String productId, final String developerPayload) {
		IronSource.a(this.getClass().getSimpleName(), "[IAB] IABHelper::buyProduct  -  productID = " + productId, Console.Level.DEBUG);
		IronSource.a(this.getClass().getSimpleName(), "[IAB] IABHelper::buyProduct  -  package name = " + activity.getPackageName(), Console.Level.DEBUG);

		IInAppBillingService service;
		// With no connected service, nothing is requested and no callback task is queued.
		if ((service = serviceConnection.service) != null) {
			try {
				// Uses billing API version 3 and the inapp item type. The developerPayload travels
				// with the purchase and is read back from the purchase JSON in onActivityResult.
				Bundle buyIntentBundle = service.getBuyIntent(3, activity.getPackageName(), productId, "inapp", developerPayload);
				IronSource.a(this.getClass().getSimpleName(), "[IAB] IABHelper::buyProduct  -  buyIntentBundle response code = " + buyIntentBundle.getInt("RESPONSE_CODE"), Console.Level.DEBUG);
				// Zero means a buy intent was issued. Launching it shows the purchase screen,
				// whose result returns to onActivityResult with REQUESTCODE_PURCHASE.
				if (buyIntentBundle.getInt("RESPONSE_CODE") == 0) {
					PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
					if (pendingIntent != null) {
						activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
						                                   REQUESTCODE_PURCHASE,
						                                   new Intent(),
						                                   0,
						                                   0,
						                                   0);
					} else {
						IronSource.a(this.getClass().getSimpleName(), "[IAB] IABHelper::buyProduct  -  pendingIntent is null!", Console.Level.ERROR);
					}
				} else if (buyIntentBundle.getInt("RESPONSE_CODE") == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
					IronSource.a(this.getClass().getSimpleName(), "[IAB] IABHelper::beginUserInitiatedRetry  -  productId == " + productId, Console.Level.DEBUG);
					// An owned item is handled as a user-initiated retry for this product. Any
					// other nonzero response code ends the call with no callback task.
					beginRetry(productId, true);
				}
			} catch (Exception exception) {
				IronSource.a(this.getClass().getSimpleName(), "[IAB] IABHelper::buyProduct  -  Encountered an exception.", Console.Level.ERROR);
				exception.printStackTrace();
			}
		} else {
			IronSource.a(this.getClass().getSimpleName(), "[IAB] IABHelper::buyProduct  -  mServiceConnection.getService() returned null", Console.Level.ERROR);
		}
	}


	//	-	Restore   ---------------------------------------------------------------------------------------

	public void restorePurchases() {
		IronSource.a(this.getClass().getSimpleName(), "[IAB] IABHelper::restorePurchases", Console.Level.DEBUG);
		// Restore, consume, retry and the error dialog run through runOnUiThread, while the notify
		// methods and purchase results go through runOnGameThread.
		runOnUiThread(new RestorePurchasesTask(this));
	}


	//	-	Deliver Consumed Purchases   --------------------------------------------------------------------

	public void deliverConsumedPurchases(String[] consumedPurchaseDetails) {
		runOnGameThread(new DeliverConsumedPurchasesTask(this, consumedPurchaseDetails));
	}


	//	-	Consume Purchase   ------------------------------------------------------------------------------

	// Note : "purchaseData" can be specified as null if we wish to consume ALL purchases.
	public void consumePurchase(final String purchaseData, final boolean deliverProduct, final boolean deliveryOnRetry, final boolean userInitiatedRetry, final boolean consumeSubscription) {
		IronSource.a(this.getClass().getSimpleName(), "[IAB] IABHelper::consumePurchase", Console.Level.DEBUG);
		runOnUiThread(new ConsumePurchaseTask(this, deliveryOnRetry, userInitiatedRetry, purchaseData, consumeSubscription, deliverProduct));
	}


	//	-	Retry   -----------------------------------------------------------------------------------------

	public void beginAutomaticRetry() {
		IronSource.a(this.getClass().getSimpleName(), "[IAB] IABHelper::beginAutomaticRetry", Console.Level.DEBUG);
		beginRetry(null, false);
	}

	public void beginRetry(final String productId, final boolean userInitiatedRetry) {
		IronSource.a(this.getClass().getSimpleName(), "[IAB] IABHelper::beginRetry", Console.Level.DEBUG);
		// Automatic retry passes a null productId and false, while the already-owned path in
		// buyProduct passes the product and true.
		runOnUiThread(new RetryTask(this, userInitiatedRetry, productId));
	}


	//	-	Error Dialog and Abort   ------------------------------------------------------------------------

	public void showErrorDialogAndAbort(final String id, final String message) {
		IronSource.a(this.getClass().getSimpleName(), "[IAB] IABHelper::showErrorDialogAndAbort  -  \"" + id + " : " + message + "\"", Console.Level.ERROR);
		runOnUiThread(new ErrorDialogTask(this, id, message));
	}


	//	-	Publish Callals  --------------------------------------------------------------------------------

	public void notifyRestoreSuccessful(final String[] purchaseData, final String[] signatures) {
		IronSource.a(this.getClass().getSimpleName(), "[IAB] IABHelper::onRestoreSuccessful", Console.Level.DEBUG);
		runOnGameThread(new RestoreSuccessTask(this, purchaseData, signatures));
	}

	public void notifyRestoreNoProductsToRestore() {
		IronSource.a(this.getClass().getSimpleName(), "[IAB] IABHelper::onRestoreNoProductsToRestore", Console.Level.DEBUG);
		runOnGameThread(new RestoreNoProductsTask(this));
	}

	public void notifyRestoreFailed() {
		IronSource.a(this.getClass().getSimpleName(), "[IAB] IABHelper::onRestoreFailed", Console.Level.DEBUG);
		runOnGameThread(new RestoreFailedTask(this));
	}


	//	-	BaseHelper Callback  ----------------------------------------------------------------------------

	@Override
	// This method gets called when the PlayStore purchasing dialog returns its result.
	// - We need to handle the following cases:
	//     Purchase was succesful
	//     User cancelled the transaction
	//     Purchase failed
	public void onActivityResult(int requestCode, int responseCode, Intent data) {
		// Only results for the purchase flow started in buyProduct are handled; other request
		// codes fall through untouched.
		if (requestCode == REQUESTCODE_PURCHASE) {
			IronSource.a(this.getClass().getSimpleName(), "[IAB] IABHelper::onActivityResult  -  requestCode = IABHelper.REQUESTCODE_PURCHASE", Console.Level.DEBUG);

			// -----   Successful purchase   ---------------------------------------------------------------------
			if (responseCode == Activity.RESULT_OK) {
				// The raw purchase JSON is kept alongside the parsed fields and passed on together
				// with the signature.
				String signatureResult = data.getStringExtra("INAPP_PURCHASE_DATA");
				String sku             = null;
				String orderId         = null;
				String developerPayload = null;
				String signature       = data.getStringExtra("INAPP_DATA_SIGNATURE");

				IronSource.a(this.getClass().getSimpleName(), "[IAB] IABHelper::onActivityResult  -  resultCode = RESULT_OK", Console.Level.DEBUG);
				try {
					JSONObject jsonSku = null;
					if (signatureResult != null) {
						jsonSku = new JSONObject(signatureResult);
					}
					if (jsonSku != null) {
						// getString throws when productId is missing, and the catch then leaves
						// sku null, which leads to the error task. orderId and developerPayload
						// are optional and stay null when absent.
						sku = jsonSku.getString("productId");
					}
					if (jsonSku != null &&
							jsonSku.has("orderId")) {
						orderId = jsonSku.getString("orderId");
					}
					if (jsonSku != null &&
							jsonSku.has("developerPayload")) {
						developerPayload = jsonSku.getString("developerPayload");
					}
					IronSource.a(this.getClass().getSimpleName(), "[IAB] IABHelper::onActivityResult  -  SKU: " + sku, Console.Level.DEBUG);
				} catch (Exception exception) {
					IronSource.a(this.getClass().getSimpleName(), "[IAB] IABHelper::onActivityResult  -  Something failed when parsing the json", Console.Level.DEBUG);
					exception.printStackTrace();
				}
				// Worked case: purchase JSON {"productId":"gems","orderId":"A1"} gives sku gems,
				// orderId A1 and developerPayload null, and queues a success task with those
				// values. A null or unparsable JSON gives the error task instead.
				if (sku != null) {
					IronSource.a(this.getClass().getSimpleName(), "[IAB] IABHelper::onBuyProductSuccessful  -  productID: " + sku, Console.Level.DEBUG);
					runOnGameThread(new BuyProductSuccessTask(this, sku, signatureResult, signature, orderId, developerPayload));
				} else {
					IronSource.a(this.getClass().getSimpleName(), "[IAB] IABHelper::onBuyProductError", Console.Level.DEBUG);
					runOnGameThread(new BuyProductErrorTask(this));
				}

				// -----   Cancelled   -------------------------------------------------------------------------------
			} else if (responseCode == Activity.RESULT_CANCELED) {
				IronSource.a(this.getClass().getSimpleName(), "[IAB] IABHelper::onActivityResult  -  resultCode = RESULT_CANCELED", Console.Level.DEBUG);
				IronSource.a(this.getClass().getSimpleName(), "[IAB] IABHelper::onBuyProductCancelled", Console.Level.DEBUG);
				// A cancelled purchase gets its own task, separate from the error path.
				runOnGameThread(new BuyProductCancelledTask(this));

				// -----   Error purchase   --------------------------------------------------------------------------
			} else {
				IronSource.a(this.getClass().getSimpleName(), "[IAB] IABHelper::onActivityResult  -  Purchase Failed!!!", Console.Level.DEBUG);
				IronSource.a(this.getClass().getSimpleName(), "[IAB] IABHelper::onBuyProductError", Console.Level.DEBUG);
				// Any result code other than OK or CANCELED counts as a failed purchase.
				runOnGameThread(new BuyProductErrorTask(this));
			}
		}
	}
}
