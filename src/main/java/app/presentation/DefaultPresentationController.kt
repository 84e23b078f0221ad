/*
 * Connects a JavaScript presentation controller running in jsEngine to Android activities and to
 * placement listeners, in both directions. The init block registers this object under the name
 * HYPRPresentationListener, so the engine's scripts can call the @JavascriptInterface methods.
 * Each of those methods launches a coroutine that parses its payload, stores a presenter or ad in
 * the shared AdState and starts an activity as a new task, or forwards the event to the
 * placement's listener. Native callbacks go back to JavaScript by evaluating
 * HYPRPresentationController scripts. Trampoline results reach the ad only through offerChannel,
 * so they are delivered only after showOffer has created that channel.
 */
package app.presentation

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.webkit.JavascriptInterface

import app.activity.tasks.AdState
import app.ad.config.Ad
import app.ad.config.Requirement
import app.ad.config.PlaybackConfig
import app.ad.config.UiComponents
import app.analytics.AdProgressTracker
import app.core.AdContext
import app.core.CloseableSession
import app.sdk.tasks.ClientErrorType
import app.ui.Outcome as ParseResult
import com.hyprmx.android.sdk.activity.HyprMXNoOffersActivity
import com.hyprmx.android.sdk.activity.HyprMXOfferViewerActivity
import com.hyprmx.android.sdk.activity.HyprMXRequiredInformationActivity
import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import com.hyprmx.android.sdk.assert_.ThreadAssert
import com.hyprmx.android.sdk.core.HyprMXErrors
import com.hyprmx.android.sdk.placement.RewardedPlacementListener
import com.hyprmx.android.sdk.utility.HyprMXLog
import platform.PlatformData
import org.json.JSONArray
import org.json.JSONException
import placement.controller.PlacementImpl
import app.power.PowerSaveModeListener
import tracking.LoadResult
import activity.ActivityResultListener
import presenter.PresentationDelegator
import presenter.PresentationListener
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.Channel

@SuppressLint("AddJavascriptInterface")
class DefaultPresentationController(
    private val applicationModule: AdContext,
    internal val userId: String,
    private val clientErrorController: ClientErrorControllerIf,
    private val context: Context,
    internal val jsEngine: CloseableSession,
    private val presentationDelegator: PresentationDelegator,
    private val platformData: PlatformData,
    powerSaveModeListener: PowerSaveModeListener,
    assert: ThreadAssert,
    scope: CoroutineScope,
) : PresentationListener, ActivityResultListener, CoroutineScope {

    /**
     * Naming the scope labels every coroutine started here, and coroutineContext returns this
     * scope's context, so each bare launch in the class runs in it.
     */
    private val scope = scope + CoroutineName("DefaultPresentationController")

    // Receives the trampoline results for the offer currently being shown
    private var offerChannel: BroadcastChannel<LoadResult>? = null

    init {
        // Registering in init exposes the annotated methods to the engine's scripts under this
        // name for as long as the controller exists.
        jsEngine.addJavascriptInterface(this, "HYPRPresentationListener")
    }

    override fun requiredInfoPresentationCancelled() {
        launch {
            jsEngine.evaluate("HYPRPresentationController.requiredInfoPresentationCancelled();")
        }
    }

    override fun onAdRewarded() {
        launch {
            jsEngine.evaluate("HYPRPresentationController.adRewarded();")
        }
    }

    override fun requiredInfoPresentationCompletedWithParams(
        requiredInfoParams: String
    ) {
        launch {
            // requiredInfoParams is inserted verbatim into the script, so the caller must pass
            // text that is already a valid JavaScript argument, such as a JSON object literal.
            jsEngine.evaluate("HYPRPresentationController.requiredInfoPresentationCompletedWithParams(${requiredInfoParams});")
        }
    }

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    override fun onAdDismissed(dismissed: Boolean) {
        // All three shared AdState fields are cleared before JavaScript is told. The Boolean is
        // interpolated as the literal true or false.
        AdState.presenter = null
        AdState.ad = null
        AdState.adPresenter = null
        launch {
            jsEngine.evaluate("HYPRPresentationController.adDismissed(${dismissed});")
        }
    }

    @JavascriptInterface
    fun adStarted(placementName: String) {
        launch {
            // The listener is optional, so when the placement has none, the start event is dropped
            // without notice.
            val placement = presentationDelegator.getPlacement(placementName) as PlacementImpl
            placement.listener?.onAdStarted(placement)
        }
    }

    @JavascriptInterface
    fun adFinished(placementName: String) {
        launch {
            val placement = presentationDelegator.getPlacement(placementName) as PlacementImpl
            // adFinished reports the close with true, while adCanceled below reports false and
            // also clears the shared AdState.
            placement.listener?.onAdClosed(placement, true)
        }
    }

    @JavascriptInterface
    fun adCanceled(placementName: String) {
        launch {
            val placement = presentationDelegator.getPlacement(placementName) as PlacementImpl
            placement.listener?.onAdClosed(placement, false)

            AdState.ad = null
            AdState.adPresenter = null
            AdState.presenter = null
        }
    }

    @JavascriptInterface
    fun adRewarded(
        placementName: String,
        rewardText: String,
        rewardQuantity: String
    ) {
        launch {
            val placement = presentationDelegator.getPlacement(placementName) as PlacementImpl
            placement.listener?.let { listener ->
                if (listener is RewardedPlacementListener) {
                    // Only listeners that implement RewardedPlacementListener hear about rewards.
                    // The quantity arrives as text and goes through toInt, so "5" becomes 5, while
                    // text that is not a number throws inside the coroutine.
                    listener.onAdRewarded(placement, rewardText, rewardQuantity.toInt())
                }
            }
        }
    }

    @JavascriptInterface
    fun adDisplayError(
        placementName: String,
        errorMsg: String
    ) {
        launch {
            val description = "adDisplayError with error: $errorMsg"
            // The same description is logged at debug level and sent to the client error
            // controller, after the listener gets DISPLAY_ERROR.
            HyprMXLog.d(description)
            val placement = presentationDelegator.getPlacement(placementName) as PlacementImpl
            placement.listener?.onAdDisplayError(placement, HyprMXErrors.DISPLAY_ERROR)
            clientErrorController.sendClientError(ClientErrorType.HYPRErrorAdDisplay, description, 2)
        }
    }

    @JavascriptInterface
    fun showMraidOffer(
        adJSONString: String,
        uiComponentsString: String,
        placementName: String,
        timestamp: Long,
        params: String
    ) {
        // Only the MRAID path passes placementName and only the VAST path passes omCustomData. Web
        // and seltanex offers call showOffer in the same way.
        launch {
            // placementName must be passed by name, because uiComponentsString comes before it and
            // omCustomData stays null on this path.
            showOffer(
                adJSONString,
                timestamp,
                params,
                uiComponentsString,
                placementName = placementName
            )
        }
    }

    @JavascriptInterface
    fun showVastOffer(
        adJSONString: String,
        timestamp: Long,
        params: String,
        omCustomData: String
    ) {
        launch {
            // Here uiComponentsString and placementName keep their null defaults, and only
            // omCustomData is set.
            showOffer(adJSONString, timestamp, params, omCustomData = omCustomData)
        }
    }

    @JavascriptInterface
    fun showWebOffer(
        adJSONString: String,
        uiComponentsString: String,
        timestamp: Long,
        params: String
    ) {
        launch {
            // Web offers and seltanex offers call showOffer with the same arguments and no
            // placement name or omCustomData.
            showOffer(adJSONString, timestamp, params, uiComponentsString)
        }
    }

    @JavascriptInterface
    fun showSeltanexOffer(
        adJSONString: String,
        uiComponentsString: String,
        timestamp: Long,
        params: String
    ) {
        launch {
            showOffer(adJSONString, timestamp, params, uiComponentsString)
        }
    }

    @JavascriptInterface
    fun showNoAd(uiComponentsString: String) {
        launch {
            val intent = Intent(context, HyprMXNoOffersActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            // The presenter is stored in AdState before the activity is started, so it is already
            // there when the activity starts.
            AdState.presenter = applicationModule.createPresenter(
                this@DefaultPresentationController,
                UiComponents.PARSER.parse(uiComponentsString)
            )
            context.startActivity(intent)
        }
    }

    @JavascriptInterface
    fun onTrampolineReceived(trampoline: String, completionUrl: String, sdkConfig: String, impressions: String) {
        launch {
            // Sends into the channel made by the most recent showOffer. If no offer has been shown
            // yet, offerChannel is null and the parsed result is dropped.
            offerChannel?.send(LoadResult.Success(PlaybackConfig.PARSER.parse(trampoline), completionUrl, sdkConfig, impressions))
        }
    }

    @JavascriptInterface
    fun onTrampolineError(error: String) {
        launch {
            // Errors use the same channel as successes, so whoever holds the subscription receives
            // either a Success or an Error.
            offerChannel?.send(LoadResult.Error(error))
        }
    }

    @JavascriptInterface
    fun showRequiredInfo(
        requiredInfoString: String,
        uiComponentsString: String
    ) {
        launch {
            val intent = Intent(context, HyprMXRequiredInformationActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            // Parses every entry of the JSON array; the first invalid entry fails the whole list
            val requirementsResult: ParseResult<List<Requirement>> = run parsing@{
                // Failure codes depend on the cause: an empty string gives code 0 and malformed
                // JSON gives code 1. A failing entry passes on its own message, code and cause.
                if (requiredInfoString.isEmpty()) {
                    return@parsing ParseResult.Failure("No required info to parse.", 0, null)
                }
                try {
                    val jsonArray = JSONArray(requiredInfoString)
                    val requirements = ArrayList<Requirement>()
                    for (index in 0 until jsonArray.length()) {
                        // Each element is turned back into a string and parsed alone. For an array
                        // of three where the second entry is bad, the first is parsed and then
                        // thrown away, and the third is never looked at.
                        val requirementResult = Requirement.parse(jsonArray.get(index).toString())
                        if (requirementResult is ParseResult.Success) {
                            requirements.add(requirementResult.value)
                        } else if (requirementResult is ParseResult.Failure) {
                            return@parsing ParseResult.Failure(
                                requirementResult.message,
                                requirementResult.code,
                                requirementResult.cause
                            )
                        }
                    }
                    ParseResult.Success(requirements)
                } catch (exception: JSONException) {
                    ParseResult.Failure("Exception parsing required information.", 1, exception)
                }
            }
            when (val resultRequirements = requirementsResult) {
                is ParseResult.Success -> {
                    // The parsed requirements and UI components go into a new ad presenter, which
                    // is stored in AdState before the required-information activity is started.
                    AdState.adPresenter = applicationModule.createAdPresenter(
                        this@DefaultPresentationController,
                        applicationModule.imageCache,
                        platformData,
                        applicationModule.preloadedVastData,
                        UiComponents.PARSER.parse(uiComponentsString),
                        resultRequirements.value
                    )
                    context.startActivity(intent)
                }
                is ParseResult.Failure -> {
                    HyprMXLog.e("Cancelling ad because Required Information is Invalid. ${resultRequirements.message}")
                    // Invalid required information never opens the activity. JavaScript is told
                    // that the presentation was cancelled instead.
                    requiredInfoPresentationCancelled()
                }
            }
        }
    }

    private fun showOffer(
        adJSONString: String,
        timestamp: Long,
        params: String,
        uiComponentsString: String? = null,
        omCustomData: String? = null,
        placementName: String? = null
    ) {
        // clientErrorController is passed to Ad.parse. On failure nothing is shown, and
        // onAdDismissed(false) clears AdState and reports adDismissed(false) to JavaScript.
        when (val adResult = Ad.parse(adJSONString, true, clientErrorController)) {
            is ParseResult.Success -> {
                val intent = Intent(context, HyprMXOfferViewerActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                // Each shown offer gets a fresh channel that replaces the previous one. Later
                // trampoline results then go only to this offer's subscription. With BUFFERED
                // capacity, send does not suspend until the buffer is full.
                val channel = BroadcastChannel<LoadResult>(Channel.BUFFERED)
                offerChannel = channel
                val newAd = applicationModule.createAd(
                    applicationModule,
                    adResult.value,
                    this@DefaultPresentationController,
                    placementName,
                    timestamp,
                    params,
                    channel.openSubscription(),
                    AdProgressTracker(
                        jsEngine,
                        applicationModule.distributorId,
                        userId,
                        adResult.value.type
                    )
                )
                // The ad is stored in AdState before the offer viewer activity is started.
                AdState.ad = newAd
                context.startActivity(intent)
            }
            is ParseResult.Failure -> {
                onAdDismissed(false)
            }
        }
    }
}
