/*
 * Declares the cache of ads and their assets. Most operations are suspend functions and must be
 * called from a coroutine, while close, getAdCache, getOrCreateAd, findAssetForAdId and
 * startVideoCacheJob are plain calls.
 */
package app.cache

import com.hyprmx.android.sdk.api.data.AdCacheEntity
import com.hyprmx.android.sdk.api.data.AssetCacheEntity

/**
 * The cache of VAST ads and their video assets, kept on disk with a journal for each.
 */
interface CacheApi {
    suspend fun initialize()
    fun close()
    /**
     * adId defaults to null when no argument is given.
     */
    suspend fun cancelDownloads(adId: String? = null)
    fun getAdCache(): Map<String, AdCacheEntity>
    suspend fun clearCache(): Boolean
    suspend fun commitAd(adId: String, adCacheEntity: AdCacheEntity)
    fun getOrCreateAd(adId: String): AdCacheEntity
    suspend fun getOrCreateAsset(url: String): AssetCacheEntity
    suspend fun commitAsset(url: String, cacheEntity: AssetCacheEntity)
    suspend fun setAssetIncomplete(url: String)
    fun findAssetForAdId(adId: String): AssetCacheEntity?
    suspend fun removeAssetFromDisk(url: String)
    suspend fun writeAdsToDisk()
    suspend fun writeAssetsToDisk()
    suspend fun removeAd(adId: String)
    fun startVideoCacheJob(url: String, adId: String)
}
