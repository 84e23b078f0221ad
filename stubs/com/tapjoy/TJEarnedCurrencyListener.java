// Stand-in for the Tapjoy ad SDK (not on Maven Central): the earned-currency listener.
package com.tapjoy;

public interface TJEarnedCurrencyListener {

	void onEarnedCurrency(String currency, int amount);

}
