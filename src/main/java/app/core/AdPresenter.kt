/*
 * Builds the per-ad context that ad views and presenters receive, joining one ad's own state with
 * the application-wide AdContext it wraps. Shared services are read through getters that go
 * straight to applicationModule. The three mutable members, messageBus, consentStatus and
 * openMeasurementController, write back into it, so a change made through one ad's context shows
 * in every context built on the same applicationModule. The factory calls createPresenter,
 * createAd and createAdPresenter are delegated too, so the objects they return come from the
 * application module and not from this ad. Construction needs applicationModule first, since
 * several default arguments read its eventController, scope and context.
 */
package app.core

import android.app.Activity
import android.content.Context
import android.os.Build
import app.activity.tasks.DefaultPageReadyTimer
import app.activity.tasks.AdWebViewClient
import app.ad.config.Ad
import app.ad.config.Requirement
import app.ad.config.UiComponents
import app.cache.CacheApi
import app.cache.MraidController
import app.cache.init.PresenterFactory
import app.shared.SharedDataInterface
import app.listeners.AdViewContext
import app.listeners.AdPresenter as AdPresentation
import app.listeners.PageReadyTimer
import app.listeners.Presenter
import app.om.OpenMeasurementController
import app.analytics.EndpointConfig
import app.model.params.AdParameterCollector
import app.page.DefaultPageTimeRecorder
import app.page.DefaultVideoTrackingDelegate
import app.page.PageTimeRecorder
import app.page.VideoTrackingDelegate
import platform.PlatformData
import app.power.PowerSaveModeListener
import app.preload.PreloadManager
import tracking.AdProgressTracking
import events.EventController
import activity.ActivityResultListener
import controllers.PlacementController
import scope.ClientScope
import app.sdk.tasks.StorePictureManager
import app.ui.ErrorDialogPresenter
import app.ui.ImageCache
import app.ui.InternetConnectionDialog
import app.ui.MraidBridge
import app.webview.nav.ClosableNavWebView
import app.activity.tasks.SafeWebView
import com.hyprmx.android.sdk.activity.HyprMXBaseViewController
import app.adsession.MessageBus
import consent.EventTracker
import core.JsUpdateSource
import core.LoadListener
import network.DefaultNetworkMonitor
import network.NetworkCallbackMonitor
import network.NetworkMonitor
import tracking.LoadResult
import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import com.hyprmx.android.sdk.assert_.ThreadAssert
import com.hyprmx.android.sdk.consent.ConsentStatus
import com.hyprmx.android.sdk.network.NetworkController
import kotlinx.coroutines.channels.ReceiveChannel

/**
 * Per-ad context. These members are this ad's own constructor values: trampoline channel, web
 * view client, page-ready timer, progress tracking, network monitor, video tracking delegate, ad,
 * catalog frame params, page time recorder, activity result listener, connection dialog, MRAID
 * interface and timestamp. Every other member forwards to applicationModule.
 * Defaulted collaborators are built once, at construction, and the network monitor default picks
 * its implementation by SDK level, with NetworkCallbackMonitor below API N.
 */
internal class AdPresenter(
    private val applicationModule: AdContext,
    override val ad: Ad,
    override val activityResultListener: ActivityResultListener,
    placementName: String?,
    private val createdTime: Long,
    override val catalogFrameParams: String,
    override val pageTimeRecorder: PageTimeRecorder = DefaultPageTimeRecorder(
        applicationModule
            .eventController
    ),
    override val trampolineChannel: ReceiveChannel<LoadResult>,
    override val adProgressTracking: AdProgressTracking,
    override val webViewClient: AdWebViewClient = AdWebViewClient(),
    override val mraidJSInterface: MraidBridge = MraidBridge(),
    override val pageReadyTimer: PageReadyTimer = DefaultPageReadyTimer(applicationModule.scope),
    override val internetConnectionDialog: InternetConnectionDialog = ErrorDialogPresenter(),
    override val networkConnectionMonitor: NetworkMonitor =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            NetworkCallbackMonitor(applicationModule.context)
        else DefaultNetworkMonitor(applicationModule.context),
    override val videoTrackingDelegate: VideoTrackingDelegate = DefaultVideoTrackingDelegate(),
    createHyprMXWebViewWithClosableNavBar: (Activity, HyprMXBaseViewController, SafeWebView, AdWebViewClient) -> ClosableNavWebView = PresenterFactory
) : ExtendedAdContext, AdContext {

    /**
     * Exposed as given, including null; unlike the forwarding members below, it stays fixed for
     * this ad.
     */
    override val placementName: String? = placementName

    /**
     * Each forwarding getter reads applicationModule on every access and keeps no cached copy, so
     * these values track whatever applicationModule returns at the moment of the call.
     */
    override val preloadController: PreloadManager get() = applicationModule.preloadController
    override val initializationController: LoadListener get() = applicationModule.initializationController
    override val consentController: EventTracker get() = applicationModule.consentController
    override val mraidController: MraidController get() = applicationModule.mraidController
    override val cacheApi: CacheApi get() = applicationModule.cacheApi
    override val powerSaveModeListener: PowerSaveModeListener get() = applicationModule.powerSaveModeListener
    override val platformData: PlatformData get() = applicationModule.platformData
    override val scope: ClientScope get() = applicationModule.scope
    override val eventController: EventController get() = applicationModule.eventController
    override val placementController: PlacementController get() = applicationModule.placementController
    override val updateController: JsUpdateSource get() = applicationModule.updateController
    override val clientErrorController: ClientErrorControllerIf get() = applicationModule.clientErrorController
    override val distributorId: String get() = applicationModule.distributorId
    override var messageBus: MessageBus?
        get() = applicationModule.messageBus
    /**
     * Writes through to applicationModule with no local copy, so messageBus here and on
     * applicationModule both return the new value.
     */
        set(value) { applicationModule.messageBus = value }
    override val imageCache: ImageCache get() = applicationModule.imageCache
    override val userId: String get() = applicationModule.userId
    /**
     * The presenter is made by applicationModule from the two arguments alone; none of this ad's
     * own members, such as ad or pageTimeRecorder, is passed along.
     */
    override fun createPresenter(
        activityResultListener: ActivityResultListener,
        uiComponents: UiComponents
    ): Presenter = applicationModule.createPresenter(activityResultListener, uiComponents)

    /**
     * Like messageBus, consentStatus has no local backing field, so setting it here changes the
     * status that applicationModule reports to every other caller.
     */
    override var consentStatus: ConsentStatus
        get() = applicationModule.consentStatus
        set(value) { applicationModule.consentStatus = value }
    override val preferenceController: SharedDataInterface get() = applicationModule.preferenceController

    /**
     * The applicationModule parameter shadows the field, so this.applicationModule selects the
     * receiver while the parameter is passed on as an argument. The new ad is built around
     * whatever module the caller supplies, and nothing from this ad carries over.
     */
    override fun createAd(
        applicationModule: AdContext,
        ad: Ad,
        activityResultListener: ActivityResultListener,
        placementName: String?,
        createdTime: Long,
        catalogFrameParams: String,
        trampolineChannel: ReceiveChannel<LoadResult>,
        adProgressTracking: AdProgressTracking
    ): AdViewContext = this.applicationModule.createAd(
        applicationModule = applicationModule,
        ad = ad,
        activityResultListener = activityResultListener,
        placementName = placementName,
        createdTime = createdTime,
        catalogFrameParams = catalogFrameParams,
        trampolineChannel = trampolineChannel,
        adProgressTracking = adProgressTracking
    )

    override val preloadedVastData: AdParameterCollector get() = applicationModule.preloadedVastData
    override val context: Context get() = applicationModule.context
    override val storePictureManager: StorePictureManager get() = applicationModule.storePictureManager

    /**
     * Forwards the arguments as passed; the ImageCache and PlatformData given here are not swapped
     * for this context's imageCache or platformData.
     */
    override fun createAdPresenter(
        activityResultListener: ActivityResultListener,
        imageCacheManager: ImageCache,
        platformData: PlatformData,
        preloadedVastData: AdParameterCollector,
        uiComponents: UiComponents,
        requiredInformation: List<Requirement>
    ): AdPresentation = applicationModule.createAdPresenter(
        activityResultListener = activityResultListener,
        imageCacheManager = imageCacheManager,
        platformData = platformData,
        preloadedVastData = preloadedVastData,
        uiComponents = uiComponents,
        requiredInformation = requiredInformation
    )

    /**
     * The session returned is the module's own object, not a per-ad one, so closing it through
     * this context closes it for every user of applicationModule.
     */
    override val jsEngine: CloseableSession get() = applicationModule.jsEngine
    override val networkController: NetworkController get() = applicationModule.networkController

    override val storageHelper: StorageHelper get() = applicationModule.storageHelper

    /**
     * Unlike the forwarding members, timestamp returns the createdTime fixed at construction, in
     * whatever unit the caller passed.
     */
    override val timestamp: Long get() = createdTime
    override val threadAssert: ThreadAssert get() = applicationModule.threadAssert
    /**
     * Writes go to applicationModule, so a controller set for one ad replaces the one every other
     * context on the same module sees, and setting null clears it for all of them.
     */
    override var openMeasurementController: OpenMeasurementController?
        get() = applicationModule.openMeasurementController
        set(value) { applicationModule.openMeasurementController = value }
    override val endpointConfig: EndpointConfig get() = applicationModule.endpointConfig
}
