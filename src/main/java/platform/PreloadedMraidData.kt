/*
 * Reports the MRAID ads preloaded in web views as request parameters. Each ad becomes an object
 * with id and placement_id inside the "preloaded_mraid_ads" array.
 */
package platform

import app.cache.MraidController
import com.hyprmx.android.sdk.model.ParameterCollectorIf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * The MRAID ads preloaded in hidden web views, as request parameters.
 */
class PreloadedMraidData(private val mraidController: MraidController) : ParameterCollectorIf {
    /**
     * The preloaded web view list is read on the main dispatcher. When no ads are preloaded, the
     * array is empty but still present.
     */
    override suspend fun getParameters(): JSONObject = withContext(Dispatchers.Main) {
        val ads = JSONArray()
        mraidController.preloadedWebViews.forEach {
            ads.put(JSONObject().put("id", it.adId).put("placement_id", it.placementId))
        }
        JSONObject().put("preloaded_mraid_ads", ads)
    }
}
