package app.common.billing;

import com.lorritix.iab.IABHelper;
import com.lorritix.iab.IABNativeInterface;

/**
 * Hands the game, on the game thread, the owned purchases (JSON) and their signatures.
 */
public class RestoreSuccessTask implements Runnable {

	private final IABHelper helper;
	private final String[] purchaseData;
	private final String[] signatures;

	public RestoreSuccessTask(IABHelper helper, String[] purchaseData, String[] signatures) {
		this.helper = helper;
		this.purchaseData = purchaseData;
		this.signatures = signatures;
	}

	@Override
	public void run() {
		IABNativeInterface.nativeOnRestoreSuccessful(purchaseData, signatures);
	}

}
