package app.common.billing;

import com.lorritix.iab.IABHelper;
import com.lorritix.iab.IABNativeInterface;

/**
 * Tells the game, on the game thread, that a restore found nothing owned.
 */
public class RestoreNoProductsTask implements Runnable {

	private final IABHelper helper;

	public RestoreNoProductsTask(IABHelper helper) {
		this.helper = helper;
	}

	@Override
	public void run() {
		IABNativeInterface.nativeOnRestoreNoProductsToRestore();
	}

}
