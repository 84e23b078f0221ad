package app.common.ads;

import com.lorritix.ads.AdNativeInterface;
import com.lorritix.ads.interstitials.InterstitialAdsNativeInterface;
import com.lorritix.helpers.BaseHelper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base of an ad network's helper. The network's callbacks reach the game through the notify
 * methods, on the game thread.
 */
public abstract class BaseAdHelper extends BaseHelper {

	public AtomicBoolean initialized = new AtomicBoolean(false);
	/**
	 * Set when a video plays to its end. The next notifyVideoClosed reports it and clears it.
	 */
	public AtomicBoolean videoCompleted = new AtomicBoolean(false);

	public abstract void init();

	public abstract void requestInterstitial(String tag);

	public abstract void requestVideo(String tag);

	public abstract boolean isInterstitialReady(String tag);

	public abstract boolean isVideoReady(String tag);

	public void notifyVideoLoaded(final String tag, final boolean loaded) {
		runOnGameThread(() -> AdNativeInterface.nativeOnVideoLoaded(tag, loaded));
	}

	public void notifyInterstitialLoaded(final String tag, final boolean loaded) {
		runOnGameThread(() -> InterstitialAdsNativeInterface.nativeOnInterstitialLoaded(tag, loaded));
	}

	public void notifyVideoClosed() {
		final boolean completed = videoCompleted.getAndSet(false);
		runOnGameThread(() -> AdNativeInterface.nativeOnVideoClosed(completed));
	}

	public void notifyInterstitialClosed(final String tag) {
		runOnGameThread(() -> InterstitialAdsNativeInterface.nativeOnInterstitialClosed(tag));
	}

}
