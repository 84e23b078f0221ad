/*
 * Builds and runs one ad SDK session around an AdContext module, handing both the AdContext
 * members and the coroutine scope to that module. initialize prepares presentation and storage and
 * loads the core JS into the shared web view. It then sets up platform data, cache, consent and
 * preload, and runs a base or upgrade initialization depending on whether a JS file was passed in.
 * A base run may instead update or roll back the core JS, which yields a new controller; migrate
 * moves the old placements onto it. initializationStatus records progress and drives the warning
 * in getPlacement, and cleanup tears the session down.
 */
package app.cache.init

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import app.core.AdContext
import app.core.CoreWebViewClient
import app.core.JsBridge
import app.core.SessionController
import core.InitializationDelegator
import app.initialization.InitializationController
import app.initialization.JsUpdateState
import app.initialization.UpdateOutcome
import app.model.params.QueryParameters
import placement.controller.PlacementImpl
import app.prefs.bridge.PreferencesController
import app.presentation.DefaultPresentationController
import app.sdk.tasks.ClientErrorType
import app.presentation.initializePresentation
import app.presentation.showAdCoroutine
import presenter.PresentationDelegator
import presenter.PresentationListener
import com.hyprmx.android.sdk.consent.ConsentStatus
import com.hyprmx.android.sdk.core.HyprMXState
import com.hyprmx.android.sdk.placement.Placement
import com.hyprmx.android.sdk.utility.HyprMXLog
import java.io.FileNotFoundException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException

/**
 * When applicationModule is passed in, context, distributorId, userId and consentStatus are not
 * used; they only build the default SessionController, which gets the application context rather
 * than the given one.
 */
class HyprMXController(
    context: Context,
    distributorId: String,
    userId: String,
    consentStatus: ConsentStatus,
    internal val applicationModule: AdContext = SessionController(
        context.applicationContext,
        distributorId,
        userId,
        consentStatus = consentStatus
    )
) : AdContext by applicationModule,
    InitializationDelegator,
    PlacementImpl.PlacementDelegate,
    PresentationDelegator,
    CoroutineScope by applicationModule.scope {

    /**
     * Assigned at the start of initialize; parsePlacements and showPlacement read it, so calling
     * them before initialize throws UninitializedPropertyAccessException.
     */
    lateinit var presentationController: PresentationListener

    /**
     * Holds the core JS that initialize put into the web view, taken from the jsFile argument when
     * given or else from storage.
     */
    lateinit var coreJS: String

    companion object {
        /**
         * Moves the placements of the old controller over to the new controller.
         */
        fun migrate(newHyprMXController: HyprMXController, oldHyprMXController: HyprMXController) {
            // Placements are reassigned to the new controller as delegate, and each takes the place
            // (and type) of the new one of the same name, so the app's listeners stay. The cast
            // requires that the new placement controller's placements set is mutable at runtime.
            val newPlacements = newHyprMXController.applicationModule.placementController.placements as MutableSet<PlacementImpl>
            for (placement in oldHyprMXController.applicationModule.placementController.placements) {
                placement.placementDelegate = newHyprMXController
                // Example: if the new set holds "banner" of type X, the old "banner" takes type X
                // and replaces it in the set; an old placement with no match in the new set is
                // added with its own type.
                newPlacements.find { it.name == placement.name }?.let { placement.type = it.type; newPlacements.remove(it) }
                newPlacements.add(placement)
            }
        }
    }

    /**
     * Starts as NOT_INITIALIZED and changes only through setInitializationState.
     */
    private var initializationStatus: HyprMXState = HyprMXState.NOT_INITIALIZED

    /**
     * The cache is cleared and closed on the IO dispatcher before the other teardown steps. The
     * scope is cancelled last, because this controller's launch calls run in that same scope and
     * would stop with it.
     */
    suspend fun cleanup() {
        withContext(Dispatchers.IO) {
            applicationModule.cacheApi.clearCache()
            applicationModule.cacheApi.close()
        }
        // The cast requires the module's preference controller to be a PreferencesController;
        // unregistering stops shared-preference changes from reaching it after teardown.
        val preferencesController = applicationModule.preferenceController as PreferencesController
        preferencesController.listeners.clear()
        preferencesController.preferences.unregisterOnSharedPreferenceChangeListener(preferencesController)
        applicationModule.powerSaveModeListener.clear()
        closeStorage()
        applicationModule.scope.cancel()
    }

    /**
     * Also called by cleanup, so the JS engine is closed after cleanup whether or not this is
     * called separately.
     */
    fun closeStorage() {
        with(applicationModule.jsEngine) {
            close()
        }
    }

    /**
     * Each early return sets INITIALIZATION_FAILED before returning Failure, so the recorded state
     * matches the result; exceptions other than FileNotFoundException from storage propagate to
     * the caller.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    suspend fun initialize(jsFile: String? = null): InitResult {
        setInitializationState(HyprMXState.INITIALIZING)

        // Created before any step that can fail, so parsePlacements and showPlacement always find
        // it set once initialize has started; this controller is passed as its delegator.
        presentationController = DefaultPresentationController(
            applicationModule,
            applicationModule.userId,
            applicationModule.clientErrorController,
            applicationModule.context,
            applicationModule.jsEngine,
            this,
            applicationModule.platformData,
            applicationModule.powerSaveModeListener,
            applicationModule.threadAssert,
            applicationModule.scope
        )

        // Storage is initialized before loadCoreJs below reads from it.
        withContext(Dispatchers.IO) {
            applicationModule.storageHelper.initialize()
        }

        coreJS = try {
            jsFile ?: withContext(Dispatchers.IO) { applicationModule.storageHelper.loadCoreJs() }
        } catch (e: FileNotFoundException) {
            HyprMXLog.e("Failed to find file exception: ${e.localizedMessage}")
            setInitializationState(HyprMXState.INITIALIZATION_FAILED)
            return InitResult.Failure
        }

        // Loads the core JS into the shared web view and waits until the web view client reports the result
        val sharedJSLoaded = with(applicationModule.jsEngine as JsBridge) {
            // The continuation goes to the new web view client before loading starts, and
            // initialize stays suspended until that client resumes it with true or false.
            suspendCoroutine<Boolean> { cont ->
                webview.webViewClient = CoreWebViewClient(cont, this)
                val html = """
            <!DOCTYPE html>
            <html lang="en">
            <head>
                <meta charset="UTF-8">
            </head>
            <body>
                <script>$coreJS</script>
            </body>
            </html>
            """
                HyprMXLog.d("Loading shared JS...")
                // The core JS is inlined in a script tag, so nothing is fetched from the base URL.
                webview.loadDataWithBaseURL("file://", html, "text/html", "UTF-8", null)
            }
        }
        if (sharedJSLoaded) {
            HyprMXLog.d("Shared JS successfully loaded")
        } else {
            HyprMXLog.e("There was a failure loading the shared JS")
            setInitializationState(HyprMXState.INITIALIZATION_FAILED)
            return InitResult.Failure
        }

        withContext(Dispatchers.Main) {
            applicationModule.platformData.initialize(applicationModule.context)
        }

        withContext(Dispatchers.Main) {
            initCache(this@HyprMXController)
        }

        // Consent and preload setup are launched in their own controllers' scopes and not awaited,
        // so placement initialization below starts without waiting for them.
        applicationModule.consentController.launch { applicationModule.consentController.initializeConsent() }

        applicationModule.preloadController.launch { applicationModule.preloadController.initializePreload() }

        // A null jsFile means a normal start; a given jsFile means this controller is running a
        // freshly downloaded core, and that path refuses another update or rollback.
        val initializationResult = when (jsFile) {
            null -> initializeBase()
            else -> initializeFromUpgrade()
        }

        // Reinitialized counts as complete for this controller, just like Success.
        when (initializationResult) {
            is InitResult.Failure -> setInitializationState(HyprMXState.INITIALIZATION_FAILED)
            else -> {
                setInitializationState(HyprMXState.INITIALIZATION_COMPLETE)

                // If the initialization was successful and there is an update to save, store it.
                if (null != jsFile) {
                    HyprMXLog.d("writeCoreJSToFile")
                    // The new core is written to disk only after it initialized successfully, so a
                    // core that failed is never persisted.
                    val isSuccess = withContext(Dispatchers.IO) {
                        applicationModule.storageHelper.saveCoreJs(jsFile)
                    }
                    if (!isSuccess) {
                        HyprMXLog.e("There was a failure storing the core to disk")
                        setInitializationState(HyprMXState.INITIALIZATION_FAILED)
                        return InitResult.Failure
                    }
                    HyprMXLog.d("Successfully save update.")
                }
            }
        }

        // Checked last, so an uncaught JS error turns even Success or Reinitialized into Failure
        // and overwrites an INITIALIZATION_COMPLETE state set above.
        if ((applicationModule.jsEngine as JsBridge).hasUncaughtError) {
            HyprMXLog.e("Uncaught errors detected while initializing.  Returning failure.")
            setInitializationState(HyprMXState.INITIALIZATION_FAILED)
            return InitResult.Failure
        }

        return initializationResult
    }

    /**
     * Before initialization completes, this only logs a warning and still returns the placement controller's
     * placement.
     */
    override fun getPlacement(placementName: String): Placement {
        if (initializationStatus != HyprMXState.INITIALIZATION_COMPLETE) {
            HyprMXLog.w(
                "HyprMX is not initialized.  Please call HyprMX.initialize and wait for HyprMXInitializationListener." +
                    "setInitializationComplete to proceed"
            )
        }
        return applicationModule.placementController.getPlacement(placementName)
    }

    /**
     * Maps the initialization controller's answer: CoreReady starts an update to the given URL,
     * Loading rolls back to the previous core, PlacementLoaded parses placements, and LoadError
     * fails.
     */
    suspend fun initializeBase(): InitResult {
        return when (val result = applicationModule.initializationController.initialize(this, QueryParameters(applicationModule.platformData, applicationModule.preloadedVastData))) {
            is JsUpdateState.CoreReady -> updateJavascript(result.coreJSURL, result.version.toLong())
            is JsUpdateState.Loading -> rollbackCoreJS()
            is JsUpdateState.PlacementLoaded -> {
                parsePlacements(result.placementJSON)
                return InitResult.Success
            }
            is JsUpdateState.LoadError -> {
                return InitResult.Failure
            }
        }
    }

    /**
     * Updated returns the controller built for the new JS as Reinitialized. Otherwise the failure
     * is reported, and the result then comes from the initialization controller resuming the
     * stored continuation.
     */
    suspend fun updateJavascript(url: String, timeout: Long): InitResult {
        val updateState = applicationModule.updateController.updateJavascript(url, this, applicationModule.consentStatus, timeout)
        if (updateState is UpdateOutcome.Updated) {
            return InitResult.Reinitialized(updateState.hyprMXController)
        }
        // Report the failed update and wait for the result of the initialization
        val initializationController = applicationModule.initializationController as InitializationController
        val errorMessage = "Could not go to the new version"
        val initResult = suspendCoroutine<JsUpdateState> { continuation ->
            HyprMXLog.e(errorMessage)
            // The continuation is stored before javascriptUpgradeFailed is launched, so the
            // initialization controller can hand its result to it; only PlacementLoaded counts as
            // success.
            initializationController.completionContinuation = continuation
            initializationController.errorCaptureController.sendClientError(
                ClientErrorType.HYPRErrorTypeSDKInternalError,
                errorMessage,
                4
            )
            initializationController.launch {
                initializationController.javascriptUpgradeFailed(errorMessage)
            }
        }
        return if (initResult is JsUpdateState.PlacementLoaded) {
            parsePlacements(initResult.placementJSON)
            InitResult.Success
        } else {
            InitResult.Failure
        }
    }

    fun parsePlacements(placementJSON: String) {
        try {
            // Malformed placement JSON is only logged. Presentation is still initialized below,
            // with whatever the placement controller holds.
            applicationModule.placementController.initializePlacements(placementJSON, this)
        } catch (e: JSONException) {
            HyprMXLog.e("Exception parsing placements")
        }
        // Presentation setup is launched in this controller's scope and not awaited, so
        // parsePlacements returns before it finishes.
        with(presentationController as DefaultPresentationController) { launch { initializePresentation() } }
    }

    suspend fun initializeFromUpgrade(): InitResult {
        return when (val result = applicationModule.initializationController.initialize(
            this, QueryParameters(applicationModule.platformData, applicationModule.preloadedVastData)
        )) {
            is JsUpdateState.CoreReady -> {
                HyprMXLog.e("Upgrade called during upgrade.")
                InitResult.Failure
            }
            is JsUpdateState.Loading -> {
                HyprMXLog.e("Rollback called during upgrade.")
                InitResult.Failure
            }
            is JsUpdateState.PlacementLoaded -> {
                parsePlacements(result.placementJSON)
                return InitResult.Success
            }
            is JsUpdateState.LoadError -> {
                HyprMXLog.e("Initialization failed during upgrade.")
                return InitResult.Failure
            }
        }
    }

    /**
     * Only UpdateOutcome.Updated yields a new controller; every other rollback outcome becomes
     * Failure.
     */
    internal suspend fun rollbackCoreJS(): InitResult {
        val rollbackState = applicationModule.updateController.sharedJSRollback(this, applicationModule.consentStatus)
        return when (rollbackState) {
            is UpdateOutcome.Updated -> InitResult.Reinitialized(rollbackState.hyprMXController)
            else -> InitResult.Failure
        }
    }

    override fun showPlacement(placementName: String) {
        // The cast requires the placement controller to return PlacementImpl instances; the ad is
        // shown in a launched coroutine, so this returns at once.
        val placement = getPlacement(placementName) as PlacementImpl
        with(presentationController as DefaultPresentationController) { launch { showAdCoroutine(placement) } }
    }

    /** A changed consent goes on to the core JS, and to the controllers an update or rollback builds. */
    override var consentStatus: ConsentStatus
        get() = applicationModule.consentStatus
        set(value) {
            // The module is updated first, so later readers of consentStatus see the new value
            // before the consent controller is told.
            applicationModule.consentStatus = value
            applicationModule.consentController.setConsentStatus(value)
        }

    override fun loadPlacement(placementName: String) {
        // Unlike getPlacement, this does not check or warn about the initialization state.
        applicationModule.placementController.loadAd(placementName)
    }

    /**
     * Any state may follow any other; no transition is checked here.
     */
    fun setInitializationState(newState: HyprMXState) {
        HyprMXLog.d("Initialization Status transitioning from $initializationStatus to $newState")
        initializationStatus = newState
    }

    /**
     * Reinitialized carries the controller that the update controller built for an update or a
     * rollback.
     */
    sealed class InitResult {
        object Success : InitResult()
        object Failure : InitResult()
        class Reinitialized(val hyprMXController: HyprMXController) : InitResult()
    }
}
