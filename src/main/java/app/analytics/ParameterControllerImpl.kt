/*
 * Serves ad request parameters to JavaScript running in the engine, which calls these methods
 * through a registered bridge object. Each callback-style method collects parameters in a
 * coroutine and replies by evaluating a script that calls the named callback with quoted string
 * arguments and the parameter JSON. Only the power-save query answers directly.
 */
package app.analytics

import android.annotation.SuppressLint
import android.webkit.JavascriptInterface
import app.activity.tasks.merge
import tracking.ParameterController
import app.model.AdCacheParameterCollector
import app.core.CloseableSession
import app.core.JsBridge
import app.model.params.AdParameterCollector
import app.power.PowerSaveModeListener
import com.hyprmx.android.sdk.model.ParameterCollectorIf
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import org.json.JSONObject

@SuppressLint("AddJavascriptInterface")
class ParameterControllerImpl(
    private val jsEngine: CloseableSession,
    private val baseParameters: ParameterCollectorIf,
    private val vastParameters: ParameterCollectorIf,
    private val preloadedMraidParameters: ParameterCollectorIf,
    private val preloadedVastCache: AdParameterCollector,
    private val powerSaveModeListener: PowerSaveModeListener,
    scope: CoroutineScope
) : ParameterController, CoroutineScope by scope.plus(CoroutineName("ParameterControllerImpl")) {

    /**
     * Registering at construction makes every bridge method reachable once the controller exists;
     * the engine must also be a JsBridge for this cast to succeed.
     */
    init {
        (jsEngine as JsBridge).addJavascriptInterface(this, "HYPRRequestParamListener")
    }

    @JavascriptInterface
    override fun getCacheParams(context: String, adId: String?, callback: String) {
        // The bridge call returns at once; the result reaches the script only through the
        // callback, evaluated later in this controller's scope.
        launch {
            val params = JSONObject()
            params.merge(getVastParams(adId))
            params.merge(preloadedMraidParameters.getParameters())

            println(getVastParams(adId).toString())
            println(preloadedMraidParameters.getParameters().toString())

            // Context is quoted as a string literal while params goes in as an object literal, so
            // callback "cb" with context a yields cb("a", {...}).
            jsEngine.evaluate("$callback(${JSONObject.quote(context)}, $params)")
        }
    }

    /** Uses the generic VAST parameters when no ad id is given, else the cached ones for that ad. */
    suspend fun getVastParams(adId: String?): JSONObject =
        if (adId.isNullOrEmpty()) {
            // An empty id is treated like null and gets the generic parameters.
            vastParameters.getParameters()
        } else {
            (preloadedVastCache as AdCacheParameterCollector).getAdParameters(adId)
        }

    @JavascriptInterface
    override fun getCatalogFrameParams(placementName: String, callback: String) {
        launch {
            val base = baseParameters.getParameters()
            jsEngine.evaluate("$callback(${JSONObject.quote(placementName)}, $base)")
        }
    }

    @JavascriptInterface
    override fun getErrorParams(errorAsString: String, callback: String) {
        launch {
            val base = baseParameters.getParameters()
            jsEngine.evaluate("$callback(${JSONObject.quote(errorAsString)}, $base)")
        }
    }

    /**
     * Returned synchronously to the script, unlike the callback methods.
     */
    @JavascriptInterface
    override fun getIsLowPowerEnabled(): Boolean = powerSaveModeListener.isLowPowerEnabled()

    @JavascriptInterface
    override fun getTrackingParams(placement: String, trackingURL: String, callback: String) {
        launch {
            val base = baseParameters.getParameters()
            // Here the callback receives three arguments, with the tracking URL quoted like the
            // placement.
            jsEngine.evaluate("$callback(${JSONObject.quote(placement)}, ${JSONObject.quote(trackingURL)}, $base)")
        }
    }
}
