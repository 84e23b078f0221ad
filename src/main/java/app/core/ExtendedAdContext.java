package app.core;

import app.activity.tasks.JsEvaluator;
import app.ad.config.Ad;
import app.listeners.Clock;
import app.ui.MraidBridge;
import app.ui.Secrets;

import device.Flags;
import device.PlatformInfo;
import lifecycle.ActivityResultListener;
import network.NetworkMonitor;
import signals.AdProgressTracking;
import tracking.LoadResult;

import kotlinx.coroutines.channels.ReceiveChannel;

/**
 * Adds per-ad values such as placement name, timestamp and event channel to the services in
 * AdContext.
 */
public interface ExtendedAdContext extends AdContext {
    ReceiveChannel<LoadResult> getEventChannel();

    String getPlacementName();

    JsEvaluator getLayoutInfo();

    Clock getClock();

    AdProgressTracking getCallbacks();

    NetworkMonitor getTrackingSink();

    PlatformInfo getPlatformInfo();

    ActivityResultListener getOptions();

    MraidBridge getEnvironment();

    long getTimestamp();

    Ad getBidSource();

    String getScenario();

    Flags getFlags();

    Secrets getSecrets();
}
