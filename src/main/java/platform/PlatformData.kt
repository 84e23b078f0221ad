/*
 * Supplies the app and device identifiers that are sent as request parameters. initialize launches
 * GaidFetchCoroutine with this object on the main dispatcher. getParameters reads the fields at
 * the moment it is called, so a call made before any id is set sends gaid as null and
 * limit_ad_tracking as false.
 */
package platform

import android.content.Context
import app.model.params.GaidFetchCoroutine
import com.hyprmx.android.sdk.assert_.ThreadAssert
import com.hyprmx.android.sdk.model.ParameterCollectorIf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The app's and device's identifiers sent with requests, the Google advertising id among them.
 */
class PlatformData(
    private val context: Context,
    private val hyprAppId: String,
    private val bundleId: String,
    threadAssert: ThreadAssert
) : ParameterCollectorIf {
    val threadAssert: ThreadAssert = threadAssert
    var initializationId: Int = 0
    var googleAdId: String? = null
    var limitAdTracking: Boolean = false

    /** Fetches the advertising id in the background. */
    fun initialize(context: Context) {
        // The fetch runs in a new scope on the main dispatcher, and initialize returns without
        // waiting for it.
        CoroutineScope(Dispatchers.Main).launch { GaidFetchCoroutine(this@PlatformData, context)(this) }
    }

    override suspend fun getParameters(): JSONObject = JSONObject()
        .put("hypr_app_id", hyprAppId)
        .put("bundle_id", bundleId)
        .put("initialization_id", initializationId)
        .put("gaid", googleAdId ?: JSONObject.NULL)
        .put("limit_ad_tracking", limitAdTracking)
}
