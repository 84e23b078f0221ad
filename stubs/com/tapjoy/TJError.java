// Stand-in for the Tapjoy ad SDK (not on Maven Central): a request's error.
package com.tapjoy;

public class TJError {

	public String message;

}
