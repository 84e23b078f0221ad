package app.core

import activity.ActivityResultListener
import app.activity.tasks.AdWebViewClient
import app.ad.config.Ad
import app.listeners.PageReadyTimer
import app.page.PageTimeRecorder
import app.page.VideoTrackingDelegate
import app.ui.InternetConnectionDialog
import app.ui.MraidBridge
import kotlinx.coroutines.channels.ReceiveChannel
import network.NetworkMonitor
import tracking.AdProgressTracking
import tracking.LoadResult

/**
 * Adds per-ad values such as placement name, timestamp and event channel to the services in
 * AdContext.
 */
interface ExtendedAdContext : AdContext {
    val eventChannel: ReceiveChannel<LoadResult>
    val placementName: String?
    val layoutInfo: AdWebViewClient
    val clock: PageReadyTimer
    val callbacks: AdProgressTracking
    val trackingSink: NetworkMonitor
    val platformInfo: VideoTrackingDelegate
    val options: ActivityResultListener
    val environment: MraidBridge
    val timestamp: Long
    val bidSource: Ad
    val scenario: String
    val flags: PageTimeRecorder
    val secrets: InternetConnectionDialog
}
