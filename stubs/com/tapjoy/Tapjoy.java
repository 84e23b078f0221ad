// Stand-in for the Tapjoy ad SDK (not on Maven Central): connecting. No ad network can be reached
// here, so connect never succeeds or fails by itself, and no video plays to call the listeners.
package com.tapjoy;

import android.content.Context;

import java.util.Hashtable;

public class Tapjoy {

	public static void connect(Context context, String sdkKey, Hashtable<String, Object> flags, TJConnectListener listener) {
	}

	public static void setVideoListener(TJVideoListener listener) {
	}

	public static void setEarnedCurrencyListener(TJEarnedCurrencyListener listener) {
	}

}
