package com.hyprmx.android.sdk.api.data

import app.cache.CacheApi
import org.json.JSONObject

/**
 * The state of a cached VAST ad as the JS keeps it. The same JSON goes to the journal and back to
 * the JS.
 */
class AdCacheEntity(val adId: String, private val controller: CacheApi) {
    private var state = JSONObject()

    var url: String?
        get() = state.optString(VAST_TAG_URL).ifEmpty { null }
        set(value) { state.put(VAST_TAG_URL, value) }

    val mediaAssetURL: String?
        get() = state.optString(MEDIA_ASSET_URL).ifEmpty { null }

    fun updateFromJson(json: String) {
        val update = JSONObject(json)
        update.keys().forEach { state.put(it, update.get(it)) }
    }

    fun toJSONString(): String = JSONObject(state.toString()).put(ID, adId).toString()

    /** The ad's entry in "preloaded_ads": its id and whether its video is cached. */
    suspend fun getParameters(): JSONObject = JSONObject()
        .put(ID, adId)
        .put("media_cached", controller.findAssetForAdId(adId)?.cacheComplete == true)

    companion object {
        private const val ID = "id"
        private const val VAST_TAG_URL = "vast_tag_url"
        private const val MEDIA_ASSET_URL = "media_asset_url"

        fun deserialize(json: String, controller: CacheApi): AdCacheEntity =
            AdCacheEntity(JSONObject(json).getString(ID), controller).apply { updateFromJson(json) }
    }
}
