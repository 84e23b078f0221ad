/*
 * Builds ad-request JSON from the ad cache held by an AdCacheParameterCollector's cacheController.
 * The two get functions wrap what the two collect functions gather: one cached ad looked up by id,
 * or every cached ad. Each ad contributes its own getParameters() object as one array element, and
 * a non-empty array is placed under "preloaded_ads".
 */
package app.model.params

import app.model.AdCacheParameterCollector
import com.hyprmx.android.sdk.model.ParameterCollectorIf
import org.json.JSONArray
import org.json.JSONObject

interface AdParameterCollector : ParameterCollectorIf {
    class AdParameterHelpers {
        companion object {
            /**
             * Returns {} when adId is not in the cache, and otherwise {"preloaded_ads": [that ad's
             * parameters]}, so the key never holds an empty array.
             */
            suspend fun getAdParameters(collector: AdParameterCollector, adId: String): JSONObject {
                val result = JSONObject()
                val adParameters = collectAdParameters(collector, adId)
                if (adParameters.length() == 0) {
                    return result
                }
                result.put("preloaded_ads", adParameters)
                return result
            }

            /**
             * Adds one element per cache entry in the map's iteration order and ignores the keys;
             * an empty cache yields [].
             */
            suspend fun collectAllAdParameters(collector: AdParameterCollector): JSONArray {
                val result = JSONArray()
                (collector as AdCacheParameterCollector).cacheController.getAdCache().forEach { (_, ad) ->
                    result.put(ad.getParameters())
                }
                return result
            }

            /**
             * Every helper casts collector to AdCacheParameterCollector, so any other
             * implementation throws ClassCastException here.
             */
            suspend fun collectAdParameters(collector: AdParameterCollector, adId: String): JSONArray {
                val result = JSONArray()
                val ad = (collector as AdCacheParameterCollector).cacheController.getAdCache()[adId]
                ad?.let {
                    result.put(it.getParameters())
                }
                return result
            }

            suspend fun getPreloadedAdsParameters(collector: AdParameterCollector): JSONObject {
                val result = JSONObject()
                val adParameters = collectAllAdParameters(collector)
                if (adParameters.length() == 0) {
                    return result
                }
                result.put("preloaded_ads", adParameters)
                return result
            }
        }
    }
}
