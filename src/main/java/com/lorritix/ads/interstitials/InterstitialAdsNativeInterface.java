package com.lorritix.ads.interstitials;

/**
 * The game's native side of the interstitial ads: placement lookups and the load and close
 * callbacks.
 */
public class InterstitialAdsNativeInterface {

	public static native String nativeGetInterstitialPlacementIdForTag(final String tag);

	public static native String nativeGetTagForInterstitialPlacementId(final String placementId, final String network);

	public static native void nativeOnInterstitialLoaded(final String tag, final boolean loaded);

	public static native void nativeOnInterstitialClosed(final String tag);

}
