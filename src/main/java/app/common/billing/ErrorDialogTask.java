package app.common.billing;

import android.app.AlertDialog;

import com.lorritix.iab.IABHelper;
import com.lorritix.iab.IABNativeInterface;

/**
 * Shows the game's billing error on the activity. Once the user confirms it, the game is told on
 * the game thread to abort its transactions.
 */
public class ErrorDialogTask implements Runnable {

	private final IABHelper helper;
	private final String id;
	private final String message;

	public ErrorDialogTask(IABHelper helper, String id, String message) {
		this.helper = helper;
		this.id = id;
		this.message = message;
	}

	@Override
	public void run() {
		new AlertDialog.Builder(helper.activity)
			.setTitle(id)
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton(android.R.string.ok, (dialog, which) -> helper.runOnGameThread(() -> IABNativeInterface.nativeAbortTransactions()))
			.show();
	}

}
