package app.core

import android.content.Context
import android.os.Build
import app.activity.tasks.DefaultPageReadyTimer
import app.activity.tasks.JsEvaluator
import app.ad.config.Ad
import app.ad.config.Requirement
import app.ad.config.UiComponents
import app.cache.CacheApi
import app.cache.RequestBuilder
import app.cache.init.PresenterFactory
import app.format.AdFormatFactory
import app.listeners.AdCreationResult
import app.listeners.AdPresentation
import app.listeners.PageReadyTimer
import app.listeners.UiPresenter
import app.model.params.AdParameterCollector
import app.page.DefaultPageTimeRecorder
import app.page.DefaultVideoTrackingDelegate
import app.page.PageTimeRecorder
import app.page.VideoTrackingDelegate
import app.platform.PlatformData
import app.power.PowerSaveModeListener
import app.preload.PreloadManager
import app.progress.AdProgressTracking
import app.progress.SignalSink
import app.result.ActivityResultListener
import app.schedule.Scheduler
import scope.ClientScope
import app.sdk.tasks.WebViewFactory
import app.ui.ErrorDialogPresenter
import app.ui.ImageCache
import app.ui.InternetConnectionDialog
import app.ui.MraidBridge
import app.webview.DefaultPresenterFactory
import adsession.MessageBus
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
 * Per-ad context. These getters return this ad's own constructor values: event channel, layout
 * info, clock, frame container, tracking sink, platform info, bid source, scenario, flags,
 * options, secrets, environment and timestamp. Every other member forwards to applicationModule.
 * Defaulted collaborators are built once, at construction, and the network monitor default picks
 * its implementation by SDK level, with NetworkCallbackMonitor below API N.
 */
internal class AdPresenter(
    private val applicationModule: AdContext,
    private val ad: Ad,
    private val activityResultListener: ActivityResultListener,
    placementName: String?,
    private val createdTime: Long,
    private val catalogFrameParams: String,
    private val pageTimeRecorder: PageTimeRecorder = DefaultPageTimeRecorder(
        applicationModule
            .getSignalSink()
    ),
    private val trampolineChannel: ReceiveChannel<LoadResult>,
    private val adProgressTracking: AdProgressTracking,
    private val webviewClient: JsEvaluator = JsEvaluator(),
    private val mraidJSInterface: MraidBridge = MraidBridge(),
    private val pageReadyTimer: PageReadyTimer = DefaultPageReadyTimer(applicationModule.getNavigator()),
    private val internetConnectionDialog: InternetConnectionDialog = ErrorDialogPresenter(),
    private val networkConnectionMonitor: NetworkMonitor =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            NetworkCallbackMonitor(applicationModule.getContext())
        else DefaultNetworkMonitor(applicationModule.getContext()),
    private val videoTrackingDelegate: VideoTrackingDelegate = DefaultVideoTrackingDelegate(),
    createHyprMXWebViewWithClosableNavBar: PresenterFactory = DefaultPresenterFactory
) : ExtendedAdContext, AdContext {

    /**
     * Kept as passed; null is allowed and is not replaced with a default.
     */
    override val placementName: String? = placementName

    override fun getAdRenderer(): PreloadManager = applicationModule.getAdRenderer()
    override fun getLoadListener(): LoadListener = applicationModule.getLoadListener()
    override fun getEventTracker(): EventTracker = applicationModule.getEventTracker()
    override fun getRequestBuilder(): RequestBuilder = applicationModule.getRequestBuilder()
    override fun getConfigProvider(): CacheApi = applicationModule.getConfigProvider()
    override fun getStateStore(): PowerSaveModeListener = applicationModule.getStateStore()
    override fun getAdSession(): PlatformData = applicationModule.getAdSession()
    override fun getNavigator(): ClientScope = applicationModule.getNavigator()
    override fun getSignalSink(): SignalSink = applicationModule.getSignalSink()
    override fun getScheduler(): Scheduler = applicationModule.getScheduler()
    /**
     * Returns the channel given for this ad rather than one taken from applicationModule.
     */
    override fun getEventChannel(): ReceiveChannel<LoadResult> = trampolineChannel
    override fun getJobQueue(): JsUpdateSource = applicationModule.getJobQueue()
    override fun getClientErrorController(): ClientErrorControllerIf = applicationModule.getClientErrorController()
    override fun getSessionId(): String = applicationModule.getSessionId()
    override fun getLayoutInfo(): JsEvaluator = webviewClient
    override fun getMessageBus(): MessageBus = applicationModule.getMessageBus()
    /**
     * Writes through to applicationModule with no local copy, so getMessageBus here and on
     * applicationModule both return the new value.
     */
    override fun setMessageBus(value: MessageBus) { applicationModule.setMessageBus(value) }
    override fun getClock(): PageReadyTimer = pageReadyTimer
    override fun getSettings2(): ImageCache = applicationModule.getSettings2()
    override fun getFrameAdContainer(): AdProgressTracking = adProgressTracking
    override fun getTrackingSink(): NetworkMonitor = networkConnectionMonitor
    override fun getPlatformInfo(): VideoTrackingDelegate = videoTrackingDelegate
    override fun getBaseUrl(): String = applicationModule.getBaseUrl()
    override fun createPresenter(
        activityResultListener: ActivityResultListener,
        uiComponents: UiComponents
    ): UiPresenter = applicationModule.createPresenter(activityResultListener, uiComponents)

    override fun getConsentStatus(): ConsentStatus = applicationModule.getConsentStatus()
    override fun getAdFormatFactory(): AdFormatFactory = applicationModule.getAdFormatFactory()

    /**
     * The parameter named applicationModule shadows the property. The this. qualifier routes the
     * call to the wrapped context, and the passed-in context only travels as an argument. Without
     * the qualifier, createAd would be called on the argument instead.
     */
    override fun createAd(
        applicationModule: AdContext,
        ad: Ad,
        activityResultListener: ActivityResultListener,
        placementName: String?,
        createdTime: Long,
        catalogFrameParams: String,
        trampolineChannel: ReceiveChannel<out LoadResult>,
        adProgressTracking: AdProgressTracking
    ): AdCreationResult = this.applicationModule.createAd(
        applicationModule = applicationModule,
        ad = ad,
        activityResultListener = activityResultListener,
        placementName = placementName,
        createdTime = createdTime,
        catalogFrameParams = catalogFrameParams,
        trampolineChannel = trampolineChannel,
        adProgressTracking = adProgressTracking
    )

    override fun getBidSource(): Ad = ad
    override fun getStorage(): AdParameterCollector = applicationModule.getStorage()
    override fun getScenario(): String = catalogFrameParams
    override fun getFlags(): PageTimeRecorder = pageTimeRecorder
    override fun getContext(): Context = applicationModule.getContext()
    override fun getWebViewFactory(): WebViewFactory = applicationModule.getWebViewFactory()

    /**
     * Forwards the arguments as passed; the ImageCache and PlatformData given here are not swapped
     * for this context's getSettings2() or getAdSession().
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

    override fun getCloseableResource(): CloseableSession = applicationModule.getCloseableResource()
    override fun getNetworkController(): NetworkController = applicationModule.getNetworkController()

    override fun getOptions(): ActivityResultListener = activityResultListener
    override fun getSecrets(): InternetConnectionDialog = internetConnectionDialog
    override fun getInterstitialState(): StorageHelper = applicationModule.getInterstitialState()

    override fun getEnvironment(): MraidBridge = mraidJSInterface
    /**
     * Creation time as supplied by the caller, fixed for the life of this object.
     */
    override fun getTimestamp(): Long = createdTime
    override fun getThreadAssert(): ThreadAssert = applicationModule.getThreadAssert()
}
