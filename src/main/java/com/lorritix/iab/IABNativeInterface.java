/*
 * Static bridge for billing: it declares native callbacks for purchase, restore, consume and
 * product info results, and static methods that forward requests to the IABHelper singleton.
 * canMakePurchases requires billingAvailable and a connection response code equal to
 * BILLING_RESPONSE_RESULT_OK. That check gates automatic retry, restore and product info updates,
 * while buying, consuming and the error dialog are forwarded without it. The consume variants
 * differ only in the flags they pass to consumePurchase.
 */
package com.lorritix.iab;

import com.ironsource.mediationsdk.IronSource;
import com.lorritix.utils.Console;

public class IABNativeInterface {

	private static final int BILLING_RESPONSE_RESULT_OK = 0;

	//
	// Callbacks
	//

	public static native void nativeAbortTransactions();

	/**
	 * Declared native, so each body comes from a loaded native library. Calling one before that
	 * library is loaded throws UnsatisfiedLinkError.
	 */
	public static native void nativeDeliverConsumedPurchases(final String[] consumedPurchaseDetails);

	public static native void nativeOnBuyProductCancelled();

	public static native void nativeOnBuyProductError();

	public static native void nativeOnBuyProductSuccessful(final String productId, final String consumedPurchaseDetails, final String signature, final String orderId, final String developerPayload);

	public static native void nativeOnConsumePurchasesFailed(final boolean userInitiatedRetry);

	public static native void nativeOnProductInfoReceived(final String productId, final String price, final String title, final double priceFloat, final String currencyCode);

	public static native void nativeOnRestoreFailed();

	public static native void nativeOnRestoreNoProductsToRestore();

	public static native void nativeOnRestoreSuccessful(final String[] consumedPurchaseDetails, final String[] signatures);

	public static native void nativeOnUserInitiatedRetrySuccessful();

	public static native void nativeSetGoogleAccountAddress(String str);

	public static native void nativeVerifyAndConsumeOnRetry(final String consumedPurchaseDetails, final String signature, final String orderId, final String productId, final String developerPayload, final boolean userInitiated);


	//
	// Methods
	//

	//	-	Static Methods   ---------------------------------------------------------------------------------

	public static void autoRetryUnconsumedPurchases() {
		IronSource.a("IABNativeInterface", "[IAB] IABNativeInterface::autoRetryUnconsumedPurchases", Console.Level.DEBUG);
		// When purchases can't be made the call just returns: no retry task is queued and no
		// callback fires.
		if (IABNativeInterface.canMakePurchases()) {
			IABHelper.getInstance().beginAutomaticRetry();
		}
	}

	public static void buyProduct(String productId, String developerPayload) {
		// Not gated by canMakePurchases; IABHelper.buyProduct does its own null check on the
		// service.
		IABHelper.getInstance().buyProduct(productId, developerPayload);
	}

	public static boolean canMakePurchases() {
		IronSource.a("IABNativeInterface", "[IAB] IABNativeInterface::canMakePurchases", Console.Level.DEBUG);
		// Both must hold: billingAvailable from connect, and the connection's billing response
		// code equal to zero.
		return IABHelper.getInstance().billingAvailable && IABHelper.getInstance().serviceConnection.getBillingResponseCode() == BILLING_RESPONSE_RESULT_OK;
	}

	public static void consumeProductAndDeliver(String consumedPurchaseDetails) {
		IronSource.a("IABNativeInterface", "[IAB] IABNativeInterface::consumeProductAndDeliver", Console.Level.DEBUG);
		// The purchase details string is passed in the purchaseData slot. Delivery is on and retry
		// mode is off.
		IABHelper.getInstance().consumePurchase(consumedPurchaseDetails, true, false, false, false);
	}

	public static void consumeProductOnRetry(String consumedPurchaseDetails, boolean userInitiated) {
		IronSource.a("IABNativeInterface", "[IAB] IABNativeInterface::consumeProductOnRetry", Console.Level.DEBUG);
		// Delivery and retry mode are on, the caller's userInitiated flag passes through, and
		// subscriptions are not consumed.
		IABHelper.getInstance().consumePurchase(consumedPurchaseDetails, true, true, userInitiated, false);
	}

	public static void consumeProductWithoutDelivering(String consumedPurchaseDetails) {
		IronSource.a("IABNativeInterface", "[IAB] IABNativeInterface::consumeProductWithoutDelivering", Console.Level.DEBUG);
		// All flags are off: the purchase is consumed but not delivered, outside retry mode, with
		// subscriptions excluded.
		IABHelper.getInstance().consumePurchase(consumedPurchaseDetails, false, false, false, false);
	}

	public static void debugConsumeAllIncludingPets() {
		IronSource.a("IABNativeInterface", "[IAB] IABNativeInterface::debugConsumeAllIncludingPets  -  The call to this method should be removed now that it has been executed!", Console.Level.DEBUG);
		// A null purchaseData consumes every purchase, and the last flag also includes subscriptions.
		// The product is not delivered.
		IABHelper.getInstance().consumePurchase(null, false, true, false, true);
	}

	public static int getBillingSupportStatus() {
		IronSource.a("IABNativeInterface", "[IAB] IABNativeInterface::getBillingSupportStatus", Console.Level.DEBUG);
		// Returns the value stored on the connection; updateBillingSupportStatus asks the
		// connection to refresh it.
		return IABHelper.getInstance().serviceConnection.billingSupportStatus;
	}

	public static void restorePurchases() {
		IronSource.a("IABNativeInterface", "[IAB] IABNativeInterface::restorePurchases", Console.Level.DEBUG);
		// A failed check gives no restore-failed callback; the caller simply gets nothing back.
		if (IABNativeInterface.canMakePurchases()) {
			IABHelper.getInstance().restorePurchases();
		}
	}

	public static void showErrorDialogAndAbort(String id, String message) {
		IronSource.a("IABNativeInterface", "[IAB] IABNativeInterface::showErrorDialogAndAbort", Console.Level.DEBUG);
		IABHelper.getInstance().showErrorDialogAndAbort(id, message);
	}

	public static void updateBillingSupportStatus() {
		IronSource.a("IABNativeInterface", "[IAB] IABNativeInterface::updateBillingSupportStatus", Console.Level.DEBUG);
		IABHelper.getInstance().serviceConnection.updateBillingSupportStatus();
	}

	public static void updateProductInfo(final String productId) {
		IronSource.a("IABNativeInterface", "[IAB] IABNativeInterface::updateProductInfo", Console.Level.DEBUG);
		if (IABNativeInterface.canMakePurchases()) {
			// Skipped when purchases can't be made, so no product info callback arrives for this
			// productId.
			IABHelper.getInstance().updateProductInfo(productId);
		}
	}

}
