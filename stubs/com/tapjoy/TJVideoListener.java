// Stand-in for the Tapjoy ad SDK (not on Maven Central): the video listener.
package com.tapjoy;

public interface TJVideoListener {

	void onVideoStart();

	void onVideoComplete();

	void onVideoError(int errorCode);

}
