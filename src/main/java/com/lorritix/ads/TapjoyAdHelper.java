/*
 * Drives Tapjoy video and interstitial placements through one shared instance that both makes the
 * requests and serves as every Tapjoy listener. init fills two sets of placement ids and starts
 * Tapjoy.connect. Until onConnectSuccess sets the initialized flag, requestAd only queues
 * PendingAd entries, and that callback then replays them. Each placement id maps to a
 * PlacementState in placements: requestAd creates it, and a request failure, empty content or a
 * dismissal removes it, which is what lets the same id be requested again. The content-ready,
 * failure and dismissal callbacks check the two id sets to decide whether the video or the
 * interstitial notifications of the base class fire.
 */
package com.lorritix.ads;

import com.ironsource.mediationsdk.IronSource;
import com.lorritix.ads.interstitials.InterstitialAdsNativeInterface;
import com.lorritix.utils.Console;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJVideoListener;
import com.tapjoy.Tapjoy;
import com.tapjoy.TapjoyConnectFlag;

import app.common.ads.BaseAdHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TapjoyAdHelper extends BaseAdHelper implements TJConnectListener, TJPlacementListener, TJEarnedCurrencyListener, TJGetCurrencyBalanceListener, TJVideoListener {

	/**
	 * Keyed by placement id, while callbacks look entries up by placement.getName(), so that name
	 * must equal the id used as the key.
	 */
	public Map<String, PlacementState> placements = new HashMap<String, PlacementState>();
	/**
	 * Stays null until a request arrives before the connection completes; onConnectSuccess drains
	 * it and sets it back to null.
	 */
	public ArrayList<PendingAd> pendingAds = null;

	/**
	 * Filled by init. Callbacks test membership here to tell video placements from interstitial
	 * ones, and an id in neither set gets no load or close notification.
	 */
	public Set<String> videoPlacementIds = new HashSet<String>();
	public Set<String> interstitialPlacementIds = new HashSet<String>();

	//
	// Singleton
	//

	public static TapjoyAdHelper instance = null;
	/**
	 * Creates the instance on the first call. The connect, placement and listener registrations
	 * all pass this same instance, so every callback lands on it.
	 */
	public static TapjoyAdHelper getInstance() {
		if (instance == null) {
			instance = new TapjoyAdHelper();
		}
		return instance;
	}

	//
	// Init Methods
	//

	@Override
	public void init() {
		// The flag is set only by onConnectSuccess, so a call made before the connection succeeds
		// runs the id setup and connect again.
		if (initialized.get()) return;

		IronSource.a(this.getClass().getSimpleName(), "init", Console.Level.DEBUG);

		// Three fixed tags per ad type are turned into placement ids by the native side, and only
		// those ids are recognised later by the callbacks.
		ArrayList<String> videoPlacementIdList = new ArrayList<String>();
		videoPlacementIdList.add(AdNativeInterface.nativeGetVideoAdPlacementIdForTag("tapjoy_tag_1"));
		videoPlacementIdList.add(AdNativeInterface.nativeGetVideoAdPlacementIdForTag("tapjoy_tag_2"));
		videoPlacementIdList.add(AdNativeInterface.nativeGetVideoAdPlacementIdForTag("tapjoy_tag_3"));
		videoPlacementIds.addAll(videoPlacementIdList);

		ArrayList<String> interstitialPlacementIdList = new ArrayList<String>();
		interstitialPlacementIdList.add(InterstitialAdsNativeInterface.nativeGetInterstitialPlacementIdForTag("tapjoy_1"));
		interstitialPlacementIdList.add(InterstitialAdsNativeInterface.nativeGetInterstitialPlacementIdForTag("tapjoy_2"));
		interstitialPlacementIdList.add(InterstitialAdsNativeInterface.nativeGetInterstitialPlacementIdForTag("tapjoy_3"));
		interstitialPlacementIds.addAll(interstitialPlacementIdList);

		// Connecting is asynchronous: the result arrives in onConnectSuccess or onConnectFailure,
		// and no TJPlacement is built before the success callback runs.
		Tapjoy.connect(activity, "YOUR_TAPJOY_SDK_KEY", TapjoyConnectFlag.CONNECT_FLAG_DEFAULTS, getInstance());
	}

	//
	// Request Ad Methods
	//

	@Override
	public void requestInterstitial(String tag) {
		// The native side maps the tag to a placement id; the tag itself is kept only if the
		// request has to be queued.
		requestAd(InterstitialAdsNativeInterface.nativeGetInterstitialPlacementIdForTag(tag), tag);
	}

	@Override
	public void requestVideo(String tag) {
		requestAd(AdNativeInterface.nativeGetVideoAdPlacementIdForTag(tag), tag);
	}

	@Override
	public boolean isInterstitialReady(String tag) {
		String placementId = InterstitialAdsNativeInterface.nativeGetInterstitialPlacementIdForTag(tag);
		return isPlacementReady(placementId);
	}

	@Override
	public boolean isVideoReady(String tag) {
		String placementId = AdNativeInterface.nativeGetVideoAdPlacementIdForTag(tag);
		return isPlacementReady(placementId);
	}

	//
	// Placement Methods
	//

	public final void requestAd(String placementId, String tag) {
		// Building a TJPlacement needs both an activity and a completed connection; otherwise the
		// request is queued and replayed by onConnectSuccess.
		if (activity != null &&
		    initialized.get() == true) {
			PlacementState state = placements.get(placementId);
			if (state != null) {
				// A placement already asked for is not requested twice. For example, two
				// requestVideo calls for the same tag before content arrives yield one
				// requestContent call. The entry goes away only through handlePlacementFailure or
				// onContentDismiss.
				if (state.requested) {
					return;
				}
				if (state.placement != null) {
					return;
				}
			} else {
				state = new PlacementState();
				placements.put(placementId, state);
			}

			// Set before requestContent and never reset on this entry; the whole entry is removed
			// instead.
			state.requested = true;

			IronSource.a(this.getClass().getSimpleName(), "requestAd", Console.Level.DEBUG);
			state.placement = new TJPlacement(activity, placementId, getInstance());
			state.placement.requestContent();
		} else {
			if (pendingAds == null) {
				pendingAds = new ArrayList<PendingAd>();
			}
			// Duplicates may pile up here, but on replay the second copy hits the requested check
			// and does nothing.
			pendingAds.add(new PendingAd(placementId, tag));
		}
	}

	/**
	 * True when the placement's content is ready to show; shows nothing.
	 */
	public final boolean isPlacementReady(String placementId) {
		PlacementState state = placements.get(placementId);
		return initialized.get() && state != null && state.placement != null && state.placement.isContentReady();
	}

	/**
	 * Returns false when not connected, never requested, or the content is not ready yet. A true
	 * result leaves the entry in place, so the id cannot be requested again until onContentDismiss
	 * removes it.
	 */
	public final boolean showPlacement(String placementId) {
		if (initialized.get() == false) {
			return false;
		}

		PlacementState state = placements.get(placementId);
		if (state == null) {
			return false;
		}
		TJPlacement placement = state.placement;
		if (placement != null &&
		    placement.isContentReady()) {
			placement.showContent();
			return true;
		}

		return false;
	}

	//
	// Failure management
	//

	public final void handlePlacementFailure(TJPlacement placement) {
		// A name with no entry is ignored, so a second failure report for the same placement is a
		// no-op.
		String name = placement.getName();
		PlacementState placementState = placements.get(name);
		if (placementState == null) return;
		// Removing the entry is what allows a later requestAd for this id to start over with a new
		// TJPlacement.
		placements.remove(name);

		// The load failure is reported with false under the tag that the native side maps back
		// from the placement id.
		if (videoPlacementIds.contains(name)) {
			notifyVideoLoaded(AdNativeInterface.nativeGetTagForVideoPlacementId(name, "tapjoy"), false);
		} else if (interstitialPlacementIds.contains(name)) {
			notifyInterstitialLoaded(InterstitialAdsNativeInterface.nativeGetTagForInterstitialPlacementId(name, "tapjoy"), false);
		}
	}

	//
	// TJConnectListener overrides
	//

	@Override
	public void onConnectSuccess() {
		IronSource.a(this.getClass().getSimpleName(), "onConnectSuccess", Console.Level.DEBUG);

		// notification for Tapjoy Video Ads
		Tapjoy.setVideoListener(getInstance());

		// notifications for Tapjoy Points earned
		Tapjoy.setEarnedCurrencyListener(getInstance());

		// Set before the queue is drained, because requestAd checks this flag and would otherwise
		// queue each entry again.
		initialized.set(true);

		if (pendingAds != null && pendingAds.isEmpty() == false) {
			// The list is copied and the field cleared first. If activity is still null, requestAd
			// then appends to a new pendingAds list rather than the one being iterated.
			ArrayList<PendingAd> pendingAdsCopy = new ArrayList<PendingAd>(pendingAds);
			pendingAds = null;
			for (PendingAd pendingAd : pendingAdsCopy) {
				requestAd(pendingAd.placementId, pendingAd.tag);
			}
		}
	}

	@Override
	public void onConnectFailure() {
		IronSource.a(this.getClass().getSimpleName(), "onConnectFailure", Console.Level.DEBUG);
	}

	//
	// TJPlacementListener overrides
	//

	@Override
	public void onRequestSuccess(TJPlacement placement) {
		IronSource.a(this.getClass().getSimpleName(), "onRequestSuccess", Console.Level.DEBUG);
		// A successful request with no content available is treated exactly like a failure: the
		// entry is dropped and a not-loaded notification goes out.
		if (!placement.isContentAvailable()) {
			handlePlacementFailure(placement);
		}
	}

	@Override
	public void onRequestFailure(TJPlacement placement, TJError error) {
		IronSource.a(this.getClass().getSimpleName(), "onRequestFailure: " + error.message, Console.Level.DEBUG);
		handlePlacementFailure(placement);
	}

	@Override
	public void onContentReady(TJPlacement placement) {
		IronSource.a(this.getClass().getSimpleName(), "onContentReady", Console.Level.DEBUG);
		if (placement == null) return;
		String name = placement.getName();

		// Only the load success is reported here; the PlacementState stays in the map until
		// dismissal.
		if (videoPlacementIds.contains(name)) {
			String tag = AdNativeInterface.nativeGetTagForVideoPlacementId(name, "tapjoy");
			notifyVideoLoaded(tag, true);
		} else if (interstitialPlacementIds.contains(name)) {
			String tag = InterstitialAdsNativeInterface.nativeGetTagForInterstitialPlacementId(name, "tapjoy");
			notifyInterstitialLoaded(tag, true);
		}
	}

	@Override
	public void onContentShow(TJPlacement placement) {
		IronSource.a(this.getClass().getSimpleName(), "onContentShow", Console.Level.DEBUG);
	}

	@Override
	public void onContentDismiss(TJPlacement placement) {
		IronSource.a(this.getClass().getSimpleName(), "onContentDismiss", Console.Level.DEBUG);
		if (placement == null) return;
		String name = placement.getName();

		PlacementState placementState = placements.get(name);
		if (placementState == null) return;
		// Dropping the entry after dismissal lets the next requestAd fetch new content for this
		// id.
		placements.remove(name);

		if (videoPlacementIds.contains(name)) {
			// The video close notification takes no tag, unlike the interstitial one below.
			notifyVideoClosed();
		} else if (interstitialPlacementIds.contains(name)) {
			String tag = InterstitialAdsNativeInterface.nativeGetTagForInterstitialPlacementId(name, "tapjoy");
			notifyInterstitialClosed(tag);
		}
	}

	@Override
	public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
		IronSource.a(this.getClass().getSimpleName(), "onPurchaseRequest", Console.Level.DEBUG);
	}

	@Override
	public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
		IronSource.a(this.getClass().getSimpleName(), "onRewardRequest", Console.Level.DEBUG);
	}

	//
	// TJEarnedCurrencyListener overrides
	//

	@Override
	public void onEarnedCurrency(String currency, int amount) {
		IronSource.a(this.getClass().getSimpleName(), "onEarnedCurrency " + currency + " " + amount, Console.Level.DEBUG);
	}

	//
	// TJGetCurrencyBalanceListener overrides
	//

	@Override
	public void onGetCurrencyBalanceResponse(String currency, int balance) {
		IronSource.a(this.getClass().getSimpleName(), "onGetCurrencyBalanceResponse " + currency + " " + balance, Console.Level.DEBUG);
	}

	@Override
	public void onGetCurrencyBalanceResponseFailure(String error) {
		IronSource.a(this.getClass().getSimpleName(), "onGetCurrencyBalanceResponseFailure", Console.Level.DEBUG);
	}

	//
	// TJVideoListener overrides
	//

	@Override
	public void onVideoStart() {
		IronSource.a(this.getClass().getSimpleName(), "onVideoStart", Console.Level.DEBUG);
	}

	@Override
	public void onVideoComplete() {
		IronSource.a(this.getClass().getSimpleName(), "onVideoComplete", Console.Level.DEBUG);
		// Only completion sets the shared videoCompleted flag; start and error leave it unchanged.
		videoCompleted.set(true);
	}

	@Override
	public void onVideoError(int errorCode) {
		IronSource.a(this.getClass().getSimpleName(), "onVideoError", Console.Level.DEBUG);
	}

	//
	// Classes
	//

	private class PendingAd {
		/**
		 * Holds the arguments of a request made before connection, so it can be replayed
		 * unchanged.
		 */
		public String placementId = null;
		public String tag = null;

		public PendingAd(String placementId, String tag) {
			this.placementId = placementId;
			this.tag = tag;
		}
	}

	/**
	 * Per-placement record: placement holds the TJPlacement once it is built, and requested blocks
	 * repeat requests while the entry exists.
	 */
	private class PlacementState {
		public TJPlacement placement = null;
		public boolean requested = false;
	}

}
