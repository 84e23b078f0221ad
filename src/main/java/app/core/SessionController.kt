/*
 * SessionController assembles one session's object graph and acts as the factory for ad presenters
 * behind AdContext. Its primary constructor builds every collaborator through default arguments,
 * which Kotlin evaluates left to right, so each default can use the parameters declared before it.
 * One JsBridge with its WebView, one coroutine scope, one ThreadAssert, one NetworkController and
 * one PlatformData are shared by most collaborators built here. Some constructor parameters lack
 * val and only feed later defaults, such as preloadedMraidData and parameterController. The body
 * holds the factory methods, plus properties that expose private constructor values or start out
 * null.
 */
package app.core

import android.content.Context
import android.os.PowerManager
import android.webkit.WebView
import app.ad.config.Ad
import app.ad.config.Requirement
import app.ad.config.UiComponents
import app.activity.tasks.OmSdk
import app.analytics.ClientErrorReporter
import app.analytics.EndpointConfig
import app.analytics.EventController
import app.analytics.ParameterControllerImpl
import app.cache.init.RollbackHandler
import app.initialization.InitializationController
import app.initialization.UpdateController
import app.model.params.AdParameterCollector
import app.model.params.QueryParameters
import placement.controller.PlacementControllerImpl
import app.preload.CacheController
import app.preload.PreloadManager
import app.preload.PreloadController
import app.prefs.bridge.LocalStorageBridge
import app.prefs.bridge.PreferencesController
import app.sdk.tasks.ImageCacheManager
import app.sdk.tasks.StorePictureManager
import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import com.hyprmx.android.sdk.assert_.DefaultThreadAssert
import com.hyprmx.android.sdk.assert_.ThreadAssert
import com.hyprmx.android.sdk.consent.ConsentStatus
import com.hyprmx.android.sdk.network.HttpNetworkController
import com.hyprmx.android.sdk.network.NetworkController
import com.hyprmx.android.sdk.powersavemode.DefaultPowerSaveModeListener
import scope.ClientScope
import consent.ConsentController
import consent.EventTracker
import app.ui.ImageCache
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.plus
import kotlinx.coroutines.channels.ReceiveChannel
import app.listeners.Presenter
import app.listeners.ActivityViewParams
import app.listeners.AdPresenter as AdPresenterParams
import app.listeners.AdViewContext
import app.listeners.ForwardingViewControllerModule
import core.JsUpdateSource
import core.LoadListener
import app.adsession.MessageBus
import app.cache.CacheApi
import app.cache.MraidController
import controllers.PlacementController
import app.model.AdCacheParameterCollector
import platform.PlatformData
import platform.PreloadedMraidData
import app.power.PowerSaveModeListener
import app.shared.SharedDataInterface
import activity.ActivityResultListener
import app.listeners.ActivityResultComponents
import app.om.OpenMeasurementController
import tracking.AdProgressTracking
import tracking.ParameterController
import tracking.LoadResult

/**
 * Parameter order is a dependency order: moving a parameter above one its default uses will not
 * compile. When clientErrorController is left at its default, jsEngine must be a JsBridge, because
 * that default casts it and throws ClassCastException otherwise.
 */
class SessionController(
    private val appContext: Context,
    override val distributorId: String,
    override val userId: String,
    override val scope: ClientScope = MainScope() + CoroutineName("HyprMXController"),
    override val threadAssert: ThreadAssert = DefaultThreadAssert(),
    override val networkController: NetworkController = HttpNetworkController(appContext),
    override val platformData: PlatformData = PlatformData(
        context = appContext,
        hyprAppId = distributorId,
        bundleId = userId,
        threadAssert = threadAssert
    ),
    override val jsEngine: CloseableSession = JsBridge(appContext).apply {
        /**
         * The WebView is assigned to the bridge first, because the next statement reads webview
         * back to attach the chrome client.
         */
        webview = WebView(context).apply {
            settings.apply {
                // Script execution is switched on for this WebView; Android WebViews have it off
                // by default.
                javaScriptEnabled = true
                // This enables the DOM storage API, such as localStorage, for pages loaded in this
                // WebView; Android leaves it off by default.
                domStorageEnabled = true
            }
        }
        /**
         * Inside apply, this is the JsBridge, so the console client receives the bridge that owns
         * the WebView.
         */
        webview.webChromeClient = ConsoleMessageClient(this)
    },
    override val clientErrorController: ClientErrorControllerIf = ClientErrorReporter(
        parameterCollector = platformData,
        jsEngine = jsEngine,
        networkController = networkController,
        threadAssert = threadAssert,
        scope = scope
    ).also {
        (jsEngine as JsBridge).clientErrorController = it
        // The reporter needs jsEngine, and the bridge needs the reporter, so the back-link is set
        // in also, after construction. This runs before any later default is evaluated, so the
        // bridge and the thread assert report through this same instance.
        threadAssert.setClientErrorController(it)
    },
    override val powerSaveModeListener: PowerSaveModeListener = DefaultPowerSaveModeListener(
        context = appContext,
        powerManager = appContext.getSystemService(Context.POWER_SERVICE) as PowerManager,
        scope = scope
    ),
    private val cacheController: CacheApi = CacheController(
        clientErrorController = clientErrorController,
        context = appContext,
        networkController = networkController,
        scope = scope,
        threadAssert = threadAssert
    ),
    override val preloadedVastData: AdParameterCollector = AdCacheParameterCollector(cacheController),
    override val initializationController: LoadListener = InitializationController(
        jsEngine = jsEngine,
        platformData = platformData,
        errorCaptureController = clientErrorController,
        context = appContext,
        scope = scope,
        assert = threadAssert
    ),
    override val mraidController: MraidController = MraidController(
        context = appContext,
        queryParameters = QueryParameters(platformData),
        clientErrorController = clientErrorController,
        powerSaveModeListener = powerSaveModeListener,
        threadAssert = threadAssert
    ),
    override val preferenceController: SharedDataInterface = PreferencesController(appContext, jsEngine, scope, threadAssert),
    override var consentStatus: ConsentStatus = ConsentStatus.CONSENT_STATUS_UNKNOWN,
    override val consentController: EventTracker = ConsentController(
        givenConsent = consentStatus,
        jsEngine = jsEngine,
        scope = scope
    ),
    override val storageHelper: StorageHelper = RollbackHandler(appContext),
    localStorageController: LocalStorageBridge = LocalStorageBridge(appContext, jsEngine),

    preloadedMraidData: PreloadedMraidData = PreloadedMraidData(mraidController),

    override val eventController: EventController = EventController(
        jsEngine = jsEngine,
        distributorId = distributorId,
        userId = userId,
        baseParameters = platformData,
        clientErrorController = clientErrorController,
        networkController = networkController,
        assert = threadAssert
    ),

    override val placementController: PlacementController = PlacementControllerImpl(
        jsEngine = jsEngine,
        queryParams = QueryParameters(platformData, preloadedVastData, preloadedMraidData)
    ),

    parameterController: ParameterController = ParameterControllerImpl(
        jsEngine = jsEngine,
        baseParameters = platformData,
        vastParameters = preloadedVastData,
        preloadedMraidParameters = preloadedMraidData,
        preloadedVastCache = preloadedVastData,
        powerSaveModeListener = powerSaveModeListener,
        scope = scope
    ),

    private val imageCacheManager: ImageCache = ImageCacheManager(
        context = appContext,
        networkController = networkController
    ),

    override val preloadController: PreloadManager = PreloadController(
        closeableSession = jsEngine,
        clientErrorController = clientErrorController,
        cacheController = cacheController,
        mraidController = mraidController,
        imageCacheManager = imageCacheManager,
        context = appContext,
        scope = scope
    ),

    override val updateController: JsUpdateSource = UpdateController(
        networkController = networkController,
        storageHelper = storageHelper,
        clientErrorController = clientErrorController
    ),

    // Not kept: the message bus always starts out unset and is assigned later.
    messageBus: MessageBus? = null,
    override val storePictureManager: StorePictureManager =
        OmSdk.Session.Helpers.createStorePictureManager(
            networkController = networkController,
            appContext = appContext
        ),
) : AdContext {

    // The result depends only on the two arguments; no session state is read.
    override fun createPresenter(
        activityResultListener: ActivityResultListener,
        uiComponents: UiComponents
    ): Presenter {
        // The listener and UI components are passed in unchanged, and each call returns a new
        // instance.
        return ActivityResultComponents(activityResultListener, uiComponents)
    }

    // Three parameters share names with this class's constructor values: imageCacheManager,
    // platformData and preloadedVastData. Inside this method the arguments win, so the caller's
    // instances go into ActivityViewParams, not the session's.
    override fun createAdPresenter(
        activityResultListener: ActivityResultListener,
        imageCacheManager: ImageCache,
        platformData: PlatformData,
        preloadedVastData: AdParameterCollector,
        uiComponents: UiComponents,
        requiredInformation: List<Requirement>
    ): AdPresenterParams = ActivityViewParams(
        activityResultListener,
        imageCacheManager,
        platformData,
        preloadedVastData,
        uiComponents,
        requiredInformation
    )

    // The tracker is keyed on applicationModule.distributorId, while the presenter receives the
    // separate, nullable placementName argument; the two values need not match.
    override fun createAd(
        applicationModule: AdContext,
        ad: Ad,
        activityResultListener: ActivityResultListener,
        placementName: String?,
        createdTime: Long,
        catalogFrameParams: String,
        trampolineChannel: ReceiveChannel<LoadResult>,
        adProgressTracking: AdProgressTracking
    ): AdViewContext {
        // A fresh tracker is built here; the one passed in is not used.
        val progressTracking = OmSdk.Session.Helpers.createAdProgressTracking(
            jsEngine, applicationModule.distributorId, userId, ad.type
        )

        // The presenter gets the tracker built just above, together with the caller's
        // applicationModule. That module need not be this controller, so any data it reads comes
        // from that module.
        val adPresenter = AdPresenter(
            applicationModule = applicationModule,
            ad = ad,
            activityResultListener = activityResultListener,
            placementName = placementName,
            createdTime = createdTime,
            catalogFrameParams = catalogFrameParams,
            adProgressTracking = progressTracking,
            trampolineChannel = trampolineChannel
        )

        // The presenter is wrapped, so callers see it only through the AdViewContext interface.
        return ForwardingViewControllerModule(adPresenter)
    }

    // This exposes the constructor's appContext, the same Context used to build every default
    // collaborator.
    override val context: Context
        get() = appContext

    // This is the same instance handed to AdCacheParameterCollector and PreloadController. Cache
    // state seen through this property is the state those collaborators use.
    override val cacheApi: CacheApi
        get() = cacheController

    // This field starts as null whatever is passed to the constructor. It is filled only by
    // assignment after construction, so readers must handle null until then.
    override var messageBus: MessageBus? = null

    // This is the same ImageCacheManager given to PreloadController, so images preloaded there go
    // into this cache.
    override val imageCache: ImageCache
        get() = imageCacheManager

    // This stays null until something assigns it after construction, so every reader must handle
    // null.
    override var openMeasurementController: OpenMeasurementController? = null

    // The EventController instance is returned as the EndpointConfig, so both views share one
    // object and its state.
    override val endpointConfig: EndpointConfig
        get() = eventController
}
