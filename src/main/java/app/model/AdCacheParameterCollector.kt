/*
 * Builds request parameters from the cache controller by handing itself to the AdParameterHelpers:
 * getParameters covers all preloaded ads, getAdParameters the ad with adId.
 */
package app.model

import app.cache.CacheApi
import app.model.params.AdParameterCollector
import app.model.params.AdParameterCollector.AdParameterHelpers
import org.json.JSONObject

/**
 * The cached VAST ads as request parameters ({"preloaded_ads": [...]}).
 */
class AdCacheParameterCollector(val cacheController: CacheApi) : AdParameterCollector {
    override suspend fun getParameters(): JSONObject = AdParameterHelpers.getPreloadedAdsParameters(this)

    suspend fun getAdParameters(adId: String): JSONObject = AdParameterHelpers.getAdParameters(this, adId)
}
