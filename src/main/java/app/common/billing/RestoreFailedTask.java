package app.common.billing;

import com.lorritix.iab.IABHelper;
import com.lorritix.iab.IABNativeInterface;

/**
 * Tells the game, on the game thread, that a restore could not ask the billing service.
 */
public class RestoreFailedTask implements Runnable {

	private final IABHelper helper;

	public RestoreFailedTask(IABHelper helper) {
		this.helper = helper;
	}

	@Override
	public void run() {
		IABNativeInterface.nativeOnRestoreFailed();
	}

}
