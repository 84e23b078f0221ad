/*
 * Adds to the shared services what one shown ad needs: the ad, its placement name, timestamp and
 * catalog frame parameters, plus per-ad helpers such as the web view client, page-ready timer and
 * network monitor that the full-screen web view controller reads.
 */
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
    val trampolineChannel: ReceiveChannel<LoadResult>
    /**
     * When null, the full-screen controller looks up no preloaded MRAID page and makes a new view.
     */
    val placementName: String?
    val webViewClient: AdWebViewClient
    val pageReadyTimer: PageReadyTimer
    val adProgressTracking: AdProgressTracking
    val networkConnectionMonitor: NetworkMonitor
    val videoTrackingDelegate: VideoTrackingDelegate
    val activityResultListener: ActivityResultListener
    val mraidJSInterface: MraidBridge
    val timestamp: Long
    val ad: Ad
    val catalogFrameParams: String
    val pageTimeRecorder: PageTimeRecorder
    val internetConnectionDialog: InternetConnectionDialog
}
