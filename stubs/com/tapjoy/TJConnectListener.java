// Stand-in for the Tapjoy ad SDK (not on Maven Central): the connect listener.
package com.tapjoy;

public interface TJConnectListener {

	void onConnectSuccess();

	void onConnectFailure();

}
