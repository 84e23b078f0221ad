// Stand-in for the Tapjoy ad SDK (not on Maven Central): the currency-balance listener.
package com.tapjoy;

public interface TJGetCurrencyBalanceListener {

	void onGetCurrencyBalanceResponse(String currency, int balance);

	void onGetCurrencyBalanceResponseFailure(String error);

}
