/*
 * Robolectric shadows standing in for the game's native methods for billing, video ads and
 * interstitials. Each callback is appended to one shared static queue as its name followed by its
 * arguments as Arrays.deepToString prints them. The queue persists across tests until cleared. The
 * lookup methods map a tag to a placement id by adding "video-" or "inter-", and map back by
 * dropping the first six characters, the length of either prefix.
 */
package app.common;

import com.lorritix.ads.AdNativeInterface;
import com.lorritix.ads.interstitials.InterstitialAdsNativeInterface;
import com.lorritix.iab.IABNativeInterface;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The game's native side in tests: records each callback as "name[args]" and answers the
 * placement lookups (video-TAG and inter-TAG).
 */
public class GameShadows {

	/**
	 * A blocking queue lets a test poll with a timeout for callbacks posted from another thread.
	 */
	public static final LinkedBlockingQueue<String> calls = new LinkedBlockingQueue<String>();

	/**
	 * record("x") gives "x[]" and record("x", a, b) gives "x[a, b]". deepToString prints nested
	 * arrays, so a String[] argument shows as "[[json]]".
	 */
	static void record(String name, Object... args) {
		calls.add(name + Arrays.deepToString(args));
	}

	/**
	 * These shadows apply only where a test config lists them, as GameTest's does.
	 */
	@Implements(IABNativeInterface.class)
	public static class Billing {
		@Implementation protected static void nativeAbortTransactions() { record("nativeAbortTransactions"); }
		/**
		 * The cast keeps the array as one argument. Without it Java spreads the array as the
		 * varargs, and a one-element array would print "name[json]" instead of "name[[json]]".
		 */
		@Implementation protected static void nativeDeliverConsumedPurchases(String[] details) { record("nativeDeliverConsumedPurchases", (Object) details); }
		@Implementation protected static void nativeOnBuyProductCancelled() { record("nativeOnBuyProductCancelled"); }
		@Implementation protected static void nativeOnBuyProductError() { record("nativeOnBuyProductError"); }
		@Implementation protected static void nativeOnBuyProductSuccessful(String productId, String details, String signature, String orderId, String payload) { record("nativeOnBuyProductSuccessful", productId, details, signature, orderId, payload); }
		@Implementation protected static void nativeOnConsumePurchasesFailed(boolean userInitiatedRetry) { record("nativeOnConsumePurchasesFailed", userInitiatedRetry); }
		@Implementation protected static void nativeOnProductInfoReceived(String productId, String price, String title, double priceFloat, String currencyCode) { record("nativeOnProductInfoReceived", productId, price, title, priceFloat, currencyCode); }
		@Implementation protected static void nativeOnRestoreFailed() { record("nativeOnRestoreFailed"); }
		@Implementation protected static void nativeOnRestoreNoProductsToRestore() { record("nativeOnRestoreNoProductsToRestore"); }
		/**
		 * Two arrays form two varargs elements here, so no cast is needed.
		 */
		@Implementation protected static void nativeOnRestoreSuccessful(String[] details, String[] signatures) { record("nativeOnRestoreSuccessful", details, signatures); }
		@Implementation protected static void nativeOnUserInitiatedRetrySuccessful() { record("nativeOnUserInitiatedRetrySuccessful"); }
		@Implementation protected static void nativeVerifyAndConsumeOnRetry(String details, String signature, String orderId, String productId, String payload, boolean userInitiated) { record("nativeVerifyAndConsumeOnRetry", details, signature, orderId, productId, payload, userInitiated); }
	}

	@Implements(AdNativeInterface.class)
	public static class Videos {
		@Implementation protected static String nativeGetVideoAdPlacementIdForTag(String tag) { return "video-" + tag; }
		/**
		 * substring(6) removes the six-character "video-", so "video-tapjoy_tag_1" gives
		 * "tapjoy_tag_1". The network argument is ignored, and an id shorter than six characters
		 * throws.
		 */
		@Implementation protected static String nativeGetTagForVideoPlacementId(String placementId, String network) { return placementId.substring(6); }
		@Implementation protected static void nativeOnVideoLoaded(String tag, boolean loaded) { record("nativeOnVideoLoaded", tag, loaded); }
		@Implementation protected static void nativeOnVideoClosed(boolean completed) { record("nativeOnVideoClosed", completed); }
	}

	@Implements(InterstitialAdsNativeInterface.class)
	public static class Interstitials {
		@Implementation protected static String nativeGetInterstitialPlacementIdForTag(String tag) { return "inter-" + tag; }
		/**
		 * "inter-" is also six characters long, so the same substring reverses its mapping.
		 */
		@Implementation protected static String nativeGetTagForInterstitialPlacementId(String placementId, String network) { return placementId.substring(6); }
		@Implementation protected static void nativeOnInterstitialLoaded(String tag, boolean loaded) { record("nativeOnInterstitialLoaded", tag, loaded); }
		@Implementation protected static void nativeOnInterstitialClosed(String tag) { record("nativeOnInterstitialClosed", tag); }
	}

}
