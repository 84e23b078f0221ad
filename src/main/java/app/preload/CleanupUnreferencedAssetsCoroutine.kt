/*
 * Deletes, through the controller, each cached asset that no pending ad still references.
 */
package app.preload

import kotlinx.coroutines.CoroutineScope

internal class CleanupUnreferencedAssetsCoroutine(
    scope: CoroutineScope,
    private val cacheController: CacheController
) {
    suspend fun run() {
        cacheController.internalAssetCacheMap.values.filter {
            // An empty preload-id set means no ad needs this asset any longer.
            it.adsToPreloadIdSet.isEmpty()
        }.forEach { assetCacheEntity ->
            cacheController.removeAssetFromDiskAndCache(assetCacheEntity)
        }
    }
}
