/*
 * Bridges a JavaScript engine and the Kotlin side of SDK initialization. initialize suspends,
 * stores its continuation and evaluates a script that builds a JS InitializationController and
 * starts it with the collected parameters. The script answers through the @JavascriptInterface
 * methods. The first of initializationSuccessWithPlacements, initializationFailed,
 * updateJavascript or onError resumes initialize with a JsUpdateState, and later answers are
 * reported and ignored. The OMSDK and endpoint callbacks cast initializationDelegator to
 * HyprMXController, so they rely on initialize having run with such a delegator.
 */
package app.initialization

import app.activity.tasks.OmSdk
import app.cache.init.HyprMXController
import app.core.CloseableSession
import app.core.ConsoleListener
import app.om.OpenMeasurementController
import app.om.fetchOmSdkJSLibrary
import app.sdk.tasks.ClientErrorType
import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import com.hyprmx.android.sdk.assert_.ThreadAssert
import com.hyprmx.android.sdk.model.ParameterCollectorIf
import com.hyprmx.android.sdk.utility.HyprMXLog
import com.hyprmx.android.sdk.utility.HyprMXProperties
import core.InitializationDelegator
import core.LoadListener
import omsdk.OmPartner
import platform.PlatformData

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.URLUtil

import java.net.URL

import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

@SuppressLint("AddJavascriptInterface")
internal class InitializationController(
    val jsEngine: CloseableSession,
    private val platformData: PlatformData,
    internal val errorCaptureController: ClientErrorControllerIf,
    private val context: Context,
    scope: CoroutineScope,
    assert: ThreadAssert
) : LoadListener, ConsoleListener, CoroutineScope by scope + CoroutineName("InitializationController") {

    init {
        // Registers this object as HYPRInitListener at construction, so the script evaluated later
        // by initialize can already call back into it.
        jsEngine.addJavascriptInterface(this, "HYPRInitListener")
    }

    /**
     * Continuation of the pending initialize call. Null means nothing is waiting;
     * completeInitialization clears it so only one result is delivered.
     */
    internal var completionContinuation: Continuation<JsUpdateState>? = null
    /**
     * Set by initialize; reading it earlier throws because it is lateinit.
     */
    lateinit var initializationDelegator: InitializationDelegator

    /**
     * Request the environment to perform initialization.
     */
    override suspend fun initialize(delegator: InitializationDelegator, parameterCollector: ParameterCollectorIf): JsUpdateState =
        suspendCoroutine { continuation ->
            initializationDelegator = delegator
            // save continuation
            completionContinuation = continuation
            // Only the host, plus any explicit port, is passed to the script. A base URL on port
            // 8443 gives "host:8443"; without a port, URL.port is -1 and the bare host is used.
            val initUrl = URL(HyprMXProperties.baseUrl)
            val host = if (initUrl.port != -1) "${initUrl.host}:${initUrl.port}" else initUrl.host
            // Receives console errors through onError while initialization is pending;
            // completeInitialization removes this listener again.
            jsEngine.consoleListeners.add(this)
            // The evaluation is launched because the suspendCoroutine block cannot itself suspend.
            // The parameters are spliced in as a JavaScript expression.
            launch {
                jsEngine.evaluate("""
          const HYPRInitializationController = new InitializationController("$host");
          HYPRInitializationController.initialize(${parameterCollector.getParameters()});
          """)
            }
        }

    private fun completeInitialization(state: JsUpdateState) {
        // A second completion finds no continuation, so it only sends an internal client error
        // naming the ignored state.
        val continuation = completionContinuation ?: run {
            errorCaptureController.sendClientError(ClientErrorType.HYPRErrorTypeSDKInternalError, "Initialization received complete already. Ignoring ${state::class.java.simpleName}", 4)
            return
        }
        // Cleared before resuming, so a callback that arrives during or after the resume takes the
        // ignore path.
        completionContinuation = null
        continuation.resumeWith(Result.success(state))
        jsEngine.consoleListeners.remove(this)
    }

    @JavascriptInterface
    fun initializationSuccessWithPlacements(placementsJsonString: String, initializationId: Int) {
        // Stored before resuming, so code that continues after initialize sees the new id.
        platformData.initializationId = initializationId
        completeInitialization(JsUpdateState.PlacementLoaded(placementsJsonString))
    }

    override fun onError(error: String) = completeInitialization(JsUpdateState.LoadError(error))

    /**
     * Callback from Javascript that the SDK has failed
     *
     * @param error The error reported by the javascript.
     */
    @JavascriptInterface
    fun initializationFailed(error: String) {
        // Any error text containing "406", such as "status 406", resolves as Loading rather than
        // LoadError.
        if (error.contains("406")) {
            completeInitialization(JsUpdateState.Loading)
        } else {
            completeInitialization(JsUpdateState.LoadError(error))
        }
    }

    /**
     * Processes calls in from the JavaScript interface.
     *
     * @param omSdkUrl The URL for the OMSDK javascript source.
     * @param omPartnerName The partner name.
     * @param omApiVersion The API version.
     */
    @JavascriptInterface
    fun initializeOMSDK(omSdkUrl: String, omPartnerName: String, omApiVersion: String) {
        // Runs in this controller's scope. The thread assertions expect that scope to be on the
        // main thread.
        launch {
            val controller = initializationDelegator as HyprMXController
            val applicationModule = controller.applicationModule
            applicationModule.threadAssert.runningOnMainThread()
            val appContext = applicationModule.context
            val networkController = applicationModule.networkController
            val threadAssert = applicationModule.threadAssert
            threadAssert.runningOnMainThread()

            // Activates Open Measurement SDK.
            val omSdkActivated = try {
                // An IllegalArgumentException from activation is logged and leads to a controller
                // with no partner.
                OmSdk.activate(appContext.applicationContext)
                true
            } catch (exception: IllegalArgumentException) {
                HyprMXLog.e("Open Measurement SDK failed to activate with exception: ${exception.localizedMessage}")
                false
            }

            val omController = if (!omSdkActivated) {
                HyprMXLog.e("Open Measurement SDK failed to activate")
                OpenMeasurementController(null, networkController, threadAssert)
            } else {
                // An empty name or version makes require throw, giving a null partner. The
                // controller is still created and the library fetched.
                val partner = try {
                    require(omPartnerName.isNotEmpty()) { "Name is null or empty" }
                    require(omApiVersion.isNotEmpty()) { "Version is null or empty" }

                    OmPartner(omPartnerName, omApiVersion)
                } catch (exception: IllegalArgumentException) {
                    HyprMXLog.e("Error creating Open Measurement Partner with error: ${exception.localizedMessage}")
                    null
                }

                val activatedController = OpenMeasurementController(partner, networkController, threadAssert)
                // Loads the OMSDK javascript source.
                activatedController.launch {
                    activatedController.fetchOmSdkJSLibrary(omSdkUrl)
                }
                activatedController
            }
            applicationModule.openMeasurementController = omController
        }
    }

    @JavascriptInterface
    fun setCompletionEndpoint(completionEndpoint: String) {
        launch {
            val controller = initializationDelegator as HyprMXController
            val endpointConfig = controller.applicationModule.endpointConfig
            // Only strings that URLUtil accepts as URLs replace the stored endpoint; others are
            // handed to reportInvalidEndpoint and the old value stays.
            if (URLUtil.isValidUrl(completionEndpoint)) {
                endpointConfig.completionEndpoint = completionEndpoint
            } else {
                endpointConfig.reportInvalidEndpoint(completionEndpoint)
            }
        }
    }

    @JavascriptInterface
    fun setDurationUpdateEndpoint(durationUpdateEndpoint: String) {
        launch {
            val controller = initializationDelegator as HyprMXController
            val endpointConfig = controller.applicationModule.endpointConfig
            // Same check as for the completion endpoint: invalid strings are reported, not stored.
            if (URLUtil.isValidUrl(durationUpdateEndpoint)) {
                endpointConfig.durationUpdateEndpoint = durationUpdateEndpoint
            } else {
                endpointConfig.reportInvalidEndpoint(durationUpdateEndpoint)
            }
        }
    }

    @JavascriptInterface
    fun setEnableAllLogs(enableAllLogs: Boolean) {
        launch {
            // Uses the context passed to the constructor, not the application module's.
            HyprMXLog.setAllLoggingEnabled(context, enableAllLogs)
        }
    }

    @JavascriptInterface
    fun setSharingEndpoint(sharingEndpoint: String) {
        launch {
            val controller = initializationDelegator as HyprMXController
            val endpointConfig = controller.applicationModule.endpointConfig
            // Same check as the other endpoint setters.
            if (URLUtil.isValidUrl(sharingEndpoint)) {
                endpointConfig.sharingEndpoint = sharingEndpoint
            } else {
                endpointConfig.reportInvalidEndpoint(sharingEndpoint)
            }
        }
    }

    /**
     * Completes initialization with the javascript found at the given url.
     *
     * @param url The location of the javascript to load.
     * @param jsVersion The javascript version, logged only.
     * @param version The version handed on with the url.
     */
    @JavascriptInterface
    fun updateJavascript(url: String, jsVersion: Int, version: Int) {
        HyprMXLog.d("updateJavascript to version $jsVersion")
        // Resumes initialize with CoreReady carrying url and version; jsVersion appears only in
        // the log line.
        completeInitialization(JsUpdateState.CoreReady(url, version))
    }

    /** Tells the core JS that the upgrade failed; its answer completes the waiting initialization. */
    suspend fun javascriptUpgradeFailed(message: String) = UpgradeFailedNotifier(this, this, message).run()
}
