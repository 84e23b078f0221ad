/*
 * Holds the cache state of one asset and converts it to and from JSON. serialize writes every
 * field, and writes a missing date as JSON null. deserialize reads asset_url and then passes the
 * same JSON to updateFromJson. updateFromJson keeps the current value of any field whose key is
 * absent.
 */
package com.hyprmx.android.sdk.api.data

import app.cache.CacheApi
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

/**
 * A video asset in the disk cache and the ads that use it.
 */
class AssetCacheEntity(val assetUrl: String) {
    var cacheComplete = false
    /**
     * The set comes from ConcurrentHashMap, so callers can add ids from several threads without
     * holding a lock.
     */
    val adsToPreloadIdSet: MutableSet<String> = ConcurrentHashMap.newKeySet()
    var assetCachingFailures = 0
    var length = 0L
    var lastCacheDate: String? = null

    /** Takes the asset fields that the JSON holds. */
    fun updateFromJson(json: String) {
        val data = JSONObject(json)
        // The opt getters return the current value when the key is missing or cannot be coerced.
        // Calling updateFromJson with "{}" changes nothing.
        cacheComplete = data.optBoolean(CACHE_COMPLETE, cacheComplete)
        assetCachingFailures = data.optInt(ASSET_CACHING_FAILURES, assetCachingFailures)
        length = data.optLong(LENGTH, length)
        // isNull is true both for an absent key and for JSON null. In either case the previous
        // date stays.
        if (!data.isNull(LAST_CACHE_DATE)) lastCacheDate = data.getString(LAST_CACHE_DATE)
        // Ids are only added, never cleared, so repeated updates merge the id lists. For example,
        // ["a"] followed by ["b"] leaves {a, b}.
        data.optJSONArray(ADS_TO_PRELOAD)?.let { ids ->
            for (i in 0 until ids.length()) adsToPreloadIdSet.add(ids.getString(i))
        }
    }

    companion object {
        private const val ASSET_URL = "asset_url"
        private const val CACHE_COMPLETE = "cache_complete"
        private const val ADS_TO_PRELOAD = "ads_to_preload"
        private const val ASSET_CACHING_FAILURES = "asset_caching_failures"
        private const val LENGTH = "length"
        private const val LAST_CACHE_DATE = "last_cache_date"

        fun deserialize(json: String, controller: CacheApi): AssetCacheEntity =
            AssetCacheEntity(JSONObject(json).getString(ASSET_URL)).apply { updateFromJson(json) }

        /** Serializes the entity for the asset journal. */
        fun serialize(entity: AssetCacheEntity): String = JSONObject()
            .put(ASSET_URL, entity.assetUrl)
            .put(CACHE_COMPLETE, entity.cacheComplete)
            .put(ADS_TO_PRELOAD, JSONArray(entity.adsToPreloadIdSet.toList()))
            .put(ASSET_CACHING_FAILURES, entity.assetCachingFailures)
            .put(LENGTH, entity.length)
            .put(LAST_CACHE_DATE, entity.lastCacheDate ?: JSONObject.NULL)
            .toString()
    }
}
