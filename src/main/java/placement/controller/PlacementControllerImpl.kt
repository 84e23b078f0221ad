/*
 * Keeps the app-side set of ad placements in step with a JavaScript placement controller running
 * in the session engine. Placements parsed from a JSON array are merged by name into the set, and
 * the same JSON then builds the script-side controller. loadAd asks that controller for an ad with
 * collected query parameters. The script reports results through the methods exposed as
 * HYPRPlacementListener, which move onto the main scope, update the placement's availability flag
 * and notify its listener. loadAd's script calls the variable that initializePlacements's script
 * defines, so initialization is expected to come first.
 */
package placement.controller

import android.annotation.SuppressLint
import android.webkit.JavascriptInterface
import app.activity.tasks.createPlacement
import app.core.CloseableSession
import app.core.JsBridge
import app.model.params.QueryParameters
import com.hyprmx.android.sdk.model.ParameterCollectorIf
import com.hyprmx.android.sdk.placement.Placement
import com.hyprmx.android.sdk.placement.PlacementType
import com.hyprmx.android.sdk.utility.HyprMXLog
import controllers.PlacementController
import params.ParamKey
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Implementation of [PlacementController] interface.
 */
@SuppressLint("AddJavascriptInterface")
class PlacementControllerImpl(
    private val jsEngine: CloseableSession,
    private val queryParams: ParameterCollectorIf
) :
    PlacementController, CoroutineScope {
    /**
     * Every launched block runs on the main dispatcher, so script evaluation and callback handling
     * happen there rather than on the thread the bridge calls in on.
     */
    private val scope = MainScope()

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Declared read-only but backed by a mutable set; additions cast it back to MutableSet, so
     * assigning a read-only set here would make those casts throw.
     */
    override var placements: Set<PlacementImpl> = mutableSetOf()

    /**
     * The cast requires the session to also be a JsBridge; page scripts can reach the callbacks as
     * soon as construction finishes.
     */
    init {
        (jsEngine as JsBridge).addJavascriptInterface(this, "HYPRPlacementListener")
    }

    override fun initializePlacements(
        placementsJsonString: String,
        placementDelegator: PlacementImpl.PlacementDelegate
    ) {
        // PlacementImpl has no equality override, so toSet keeps same-named entries; if the JSON
        // lists "a" twice, the first is added and the second only overwrites its type and
        // delegate.
        val placements = parseToPlacements(placementsJsonString, placementDelegator)
            .toSet()

        for (placement in placements) {
            // Reusing the existing instance keeps references and listeners held by callers valid
            // across re-initialization; its id stays as first parsed.
            val existingPlacement = this.placements.find {
                it.name == placement.name
            }
            if (existingPlacement != null) {
                existingPlacement.type = placement.type
                existingPlacement.placementDelegate = placementDelegator
            } else {
                (this.placements as MutableSet<PlacementImpl>).add(placement)
            }
        }

        launch {
            // The raw JSON text is pasted in as the constructor argument, so it must also be a
            // valid script literal.
            val jsString = "var HYPRPlacementController = new PlacementController($placementsJsonString);"
            jsEngine.evaluate(javascript = jsString)
        }
    }

    override fun getPlacement(placementName: String): Placement {
        // An unknown name gets a new placement that is cached, so later lookups and callbacks for
        // that name share one instance.
        return placements.find { placementName == it.name } ?: createPlacement(placementName)
            .also {
                (placements as MutableSet<PlacementImpl>).add(it)
            }
    }

    override fun loadAd(placementName: String) {
        launch {
            // Parameters collected under the inventoryCheck key are serialized to text and passed
            // as the second script argument.
            val queryString = QueryParameters(queryParams, ParamKey("inventoryCheck")).getParameters()
                .toString()
            val jsLoadAd = "HYPRPlacementController.loadAd('$placementName', $queryString)"

            jsEngine.evaluate(javascript = jsLoadAd)
        }
    }

    @JavascriptInterface
    override fun onAdCleared(placementName: String) {
        launch {
            HyprMXLog.d("onAdCleared - $placementName")
            // The cast assumes createPlacement returns a PlacementImpl whenever the name is new.
            getPlacement(placementName).apply {
                (this as PlacementImpl).adAvailable = false
            }
        }
    }

    @JavascriptInterface
    override fun onAdExpired(placementName: String) {
        launch {
            HyprMXLog.d("onAdExpired - $placementName")
            getPlacement(placementName).apply {
                (this as PlacementImpl).adAvailable = false
                // The flag is cleared before the listener runs, so a listener reading
                // isAdAvailable sees false.
                this.listener?.onAdExpired(this)
            }
        }
    }

    @JavascriptInterface
    override fun onLoadAdFailure(placementName: String, error: String) {
        launch {
            HyprMXLog.d("onLoadAdFailure - $error")
            getPlacement(placementName).apply {
                (this as PlacementImpl).adAvailable = false
                this.listener?.onAdNotAvailable(this)
            }
        }
    }

    @JavascriptInterface
    override fun onLoadAdSuccess(placementName: String, isAvailable: Boolean) {
        launch {
            getPlacement(placementName).apply {
                (this as PlacementImpl).let {
                    val listener = it.listener
                    it.adAvailable = isAvailable
                    // For onLoadAdSuccess("x", false), the flag becomes false and onAdNotAvailable
                    // fires, the same outcome as the failure path but without a log line.
                    if (isAvailable) listener?.onAdAvailable(it) else listener?.onAdNotAvailable(it)
                }
            }
        }
    }

    companion object {
        private fun parseToPlacements(
            placementsJsonString: String,
            placementDelegator: PlacementImpl.PlacementDelegate
        ): List<PlacementImpl> {
            // Each element is stringified and reparsed; a missing "name" yields an empty string
            // and a missing "id" yields 0.
            return JSONArray(placementsJsonString).getAsList { str: String ->
                val placementObject = JSONObject(str)
                PlacementImpl(
                    placementDelegate = placementDelegator,
                    type = PlacementType.fromString(placementObject.optString("type")),
                    name = placementObject.optString("name"),
                    id = placementObject.optLong("id")
                )
            }
        }

        private inline fun <reified T> JSONArray.getAsList(map: (String) -> T): List<T> {
            return (0 until length())
                .map { i -> get(i).toString() }
                .map(map)
        }
    }
}
