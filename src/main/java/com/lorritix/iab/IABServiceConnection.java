package com.lorritix.iab;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.ironsource.mediationsdk.IronSource;
import com.lorritix.utils.Console;

/**
 * The connection IABHelper binds to the billing service. It holds the service while bound and the
 * last billing support code the service gave.
 */
public class IABServiceConnection implements ServiceConnection {

	/**
	 * The service's code for "billing unavailable". It stands until the service answers, so
	 * canMakePurchases is false before then.
	 */
	private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	public Activity activity = null;
	public boolean bound = false;
	public boolean unbound = false;
	public IInAppBillingService service = null;
	/**
	 * The last isBillingSupported code for in-app products: 0 when purchases can be made.
	 */
	public int billingSupportStatus = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;

	public int getBillingResponseCode() {
		return billingSupportStatus;
	}

	public void updateBillingSupportStatus() {
		int code = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
		try {
			IInAppBillingService s = service;
			if (s != null && activity != null) {
				code = s.isBillingSupported(3, activity.getPackageName(), "inapp");
			}
		} catch (Exception exception) {
			IronSource.a(this.getClass().getSimpleName(), "[IAB] IABServiceConnection::updateBillingSupportStatus  -  Encountered an exception.", Console.Level.ERROR);
		}
		IronSource.a(this.getClass().getSimpleName(), "[IAB] IABServiceConnection::updateBillingSupportStatus  -  code = " + code, Console.Level.DEBUG);
		billingSupportStatus = code;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		IronSource.a(this.getClass().getSimpleName(), "[IAB] IABServiceConnection::onServiceConnected", Console.Level.DEBUG);
		service = IInAppBillingService.Stub.asInterface(binder);
		bound = true;
		// A new bind after an unbind must be unbindable again.
		unbound = false;
		IABHelper.getInstance().checkBilling(false);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		IronSource.a(this.getClass().getSimpleName(), "[IAB] IABServiceConnection::onServiceDisconnected", Console.Level.DEBUG);
		service = null;
		bound = false;
		billingSupportStatus = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
	}

}
