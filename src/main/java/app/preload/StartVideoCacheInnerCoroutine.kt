/*
 * Registers an ad against the cached asset for its URL, creating the asset entry when absent, then
 * starts that asset's download on the controller's scope.
 */
package app.preload

import com.hyprmx.android.sdk.api.data.AssetCacheEntity
import kotlinx.coroutines.withContext

internal class StartVideoCacheInnerCoroutine(
    val job: StartVideoCacheJobCoroutine,
) {
    suspend fun run() {
        val cacheController = job.cacheController
        val assetCacheMap = cacheController.internalAssetCacheMap
        val key = CacheController.toKey(job.assetUrl)
        // Reuse an existing entry or atomically insert a new one
        val assetEntity = assetCacheMap[key] ?: let {
            val newEntity = AssetCacheEntity(job.assetUrl)
            // If another caller inserted first, putIfAbsent returns that entry, so both share one
            // entity.
            assetCacheMap.putIfAbsent(key, newEntity) ?: newEntity
        }
        assetEntity.adsToPreloadIdSet.add(job.adId)

        withContext(cacheController.scope.coroutineContext) {
            StartVideoDownloadCoroutine(cacheController, assetEntity).run()
        }
    }
}
