package app.core;

import android.content.Context;

import app.ad.config.Ad;
import app.ad.config.Requirement;
import app.ad.config.UiComponents;
import app.adsession.MessageBus;
import app.listeners.AdInstance;
import app.listeners.AdPresenter;
import app.listeners.Presenter;
import app.model.params.AdParameterCollector;
import app.preload.AdRenderer;
import app.sdk.tasks.WebViewFactory;
import app.ui.ImageCache;

import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf;
import com.hyprmx.android.sdk.assert_.ThreadAssert;
import com.hyprmx.android.sdk.consent.ConsentStatus;
import com.hyprmx.android.sdk.network.NetworkController;

import scope.ClientScope;
import consent.EventTracker;
import core.JsUpdateSource;
import core.LoadListener;
import formats.AdFormatFactory;
import lifecycle.ActivityResultListener;
import platform.PlatformData;
import power.PowerSaveModeListener;
import requests.CacheApi;
import requests.RequestBuilder;
import scheduling.Scheduler;
import signals.AdProgressTracking;
import signals.SignalSink;
import tracking.LoadResult;

import java.util.List;

import kotlinx.coroutines.channels.ReceiveChannel;

/**
 * Aggregates services used by an ad.
 */
public interface AdContext {
    LoadListener getLoadListener();

    EventTracker getEventTracker();

    AdRenderer getAdRenderer();

    RequestBuilder getRequestBuilder();

    CacheApi getConfigProvider();

    PowerSaveModeListener getStateStore();

    PlatformData getAdSession();

    ClientScope getNavigator();

    SignalSink getSignalSink();

    Scheduler getScheduler();

    JsUpdateSource getJobQueue();

    ClientErrorControllerIf getClientErrorController();

    String getSessionId();

    MessageBus getMessageBus();

    ImageCache getImageCache();

    String getBaseUrl();

    Context getContext();

    CloseableSession getCloseableResource();

    NetworkController getNetworkController();

    StorageHelper getInterstitialState();

    ThreadAssert getThreadAssert();

    Presenter createPresenter(
        ActivityResultListener activityResultListener,
        UiComponents uiComponents
    );

    ConsentStatus getConsentStatus();

    AdFormatFactory getAdFormatFactory();

    AdParameterCollector getStorage();

    /**
     * Unlike the other members this one can change after construction, so a bus returned earlier
     * by getMessageBus may no longer be the current one.
     */
    void setMessageBus(MessageBus messageBus);

    WebViewFactory getWebViewFactory();

    /**
     * Unlike createPresenter, the image cache, platform data, parameter collector and requirements
     * are passed in here rather than taken from this context's getters.
     */
    AdPresenter createAdPresenter(
        ActivityResultListener activityResultListener,
        ImageCache cache,
        PlatformData deviceInfo,
        AdParameterCollector storage,
        UiComponents uiComponents,
        List<? extends Requirement> requirements);

    /**
     * Takes an AdContext besides the receiver, so the ad can be built against a context other than
     * the one creating it.
     */
    AdInstance createAd(
        AdContext context,
        Ad ad,
        ActivityResultListener eventListener,
        String creativeId,
        long placementId,
        String placementName,
        ReceiveChannel<? extends LoadResult> events,
        AdProgressTracking callbacks
    );
}
