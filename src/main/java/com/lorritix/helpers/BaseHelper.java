package com.lorritix.helpers;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the game's helpers. The game's Activity sets activity and forwards its lifecycle
 * (onStart to connect, onStop to disconnect) and onActivityResult. Results for the game's native
 * code go to the game thread, which runs them one after another.
 */
public abstract class BaseHelper {

	private static final ExecutorService gameThread = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "GameThread");
		thread.setDaemon(true);
		return thread;
	});

	public Activity activity = null;

	public void connect() {
	}

	public void disconnect() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void runOnUiThread(Runnable runnable) {
		activity.runOnUiThread(runnable);
	}

	public void runOnGameThread(Runnable runnable) {
		gameThread.execute(runnable);
	}

}
