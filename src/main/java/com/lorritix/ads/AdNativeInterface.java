package com.lorritix.ads;

/**
 * The game's native side of the video ads: placement lookups and the load and close callbacks.
 */
public class AdNativeInterface {

	public static native String nativeGetVideoAdPlacementIdForTag(final String tag);

	public static native String nativeGetTagForVideoPlacementId(final String placementId, final String network);

	public static native void nativeOnVideoLoaded(final String tag, final boolean loaded);

	public static native void nativeOnVideoClosed(final boolean completed);

}
