/*
 * Gives an ad one place to reach the services it runs on: the JS engine, network, disk storage,
 * consent, preload, MRAID, events, placements, its ids and thread checks. It also builds the three
 * kinds of ad screen, whose results AdState holds while a screen is shown. messageBus,
 * consentStatus and openMeasurementController are var, so read them when they are used rather than
 * keeping a copy.
 */
package app.core

import android.content.Context
import activity.ActivityResultListener
import app.ad.config.Ad
import app.ad.config.Requirement
import app.ad.config.UiComponents
import app.adsession.MessageBus
import app.analytics.EndpointConfig
import app.cache.CacheApi
import app.cache.MraidController
import app.listeners.AdPresenter
import app.listeners.AdViewContext
import app.listeners.Presenter
import app.model.params.AdParameterCollector
import app.om.OpenMeasurementController
import app.preload.PreloadManager
import app.sdk.tasks.StorePictureManager
import app.shared.SharedDataInterface
import app.ui.ImageCache
import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import com.hyprmx.android.sdk.assert_.ThreadAssert
import com.hyprmx.android.sdk.consent.ConsentStatus
import com.hyprmx.android.sdk.network.NetworkController
import consent.EventTracker
import controllers.PlacementController
import core.JsUpdateSource
import core.LoadListener
import events.EventController
import kotlinx.coroutines.channels.ReceiveChannel
import platform.PlatformData
import app.power.PowerSaveModeListener
import scope.ClientScope
import tracking.AdProgressTracking
import tracking.LoadResult

/**
 * Aggregates services used by an ad.
 */
interface AdContext {
    val initializationController: LoadListener
    val consentController: EventTracker
    val preloadController: PreloadManager
    val mraidController: MraidController
    val cacheApi: CacheApi
    val powerSaveModeListener: PowerSaveModeListener
    val platformData: PlatformData
    val scope: ClientScope
    /**
     * DefaultPageTimeRecorder records how long a page is shown through this controller.
     */
    val eventController: EventController
    val placementController: PlacementController
    val updateController: JsUpdateSource
    val clientErrorController: ClientErrorControllerIf
    /**
     * Passed with jsEngine and userId to OmSdk.Session.Helpers.createAdProgressTracking when an
     * ad's progress tracking is built.
     */
    val distributorId: String

    /**
     * Unlike the other members this one can change after construction, so a bus read earlier may
     * no longer be the current one.
     */
    var messageBus: MessageBus?
    val imageCache: ImageCache
    val userId: String
    val context: Context
    /**
     * Console errors from this engine go to its consoleListeners, and close() releases the
     * session.
     */
    val jsEngine: CloseableSession
    val networkController: NetworkController
    val storageHelper: StorageHelper
    val threadAssert: ThreadAssert
    var consentStatus: ConsentStatus
    val preferenceController: SharedDataInterface
    val preloadedVastData: AdParameterCollector
    /**
     * OmSdk.Session.Helpers.createStorePictureManager can build one from networkController and the
     * app context.
     */
    val storePictureManager: StorePictureManager
    /**
     * Nullable, so a caller has to check it before each use.
     */
    var openMeasurementController: OpenMeasurementController?
    val endpointConfig: EndpointConfig

    /**
     * Only the listener and UI components are passed in, and everything else comes from this
     * context; the result is what a no-offers screen is built from.
     */
    fun createPresenter(activityResultListener: ActivityResultListener, uiComponents: UiComponents): Presenter

    /**
     * Unlike createPresenter, the image cache, platform data, parameter collector and requirements
     * are passed in here rather than taken from this context.
     */
    fun createAdPresenter(
        activityResultListener: ActivityResultListener,
        imageCacheManager: ImageCache,
        platformData: PlatformData,
        preloadedVastData: AdParameterCollector,
        uiComponents: UiComponents,
        requiredInformation: List<Requirement>
    ): AdPresenter

    /**
     * The trampolineChannel delivers the ad's LoadResult values, and the result is what an offer
     * screen is built from.
     */
    fun createAd(
        applicationModule: AdContext,
        ad: Ad,
        activityResultListener: ActivityResultListener,
        placementName: String?,
        createdTime: Long,
        catalogFrameParams: String,
        trampolineChannel: ReceiveChannel<LoadResult>,
        adProgressTracking: AdProgressTracking
    ): AdViewContext
}
