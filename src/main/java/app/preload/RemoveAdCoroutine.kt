/*
 * Drops an ad from the in-memory ad cache, detaches it from its assets on the controller's scope,
 * then writes both the asset and ad caches to disk.
 */
package app.preload

import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

internal class RemoveAdCoroutine(
    scope: CoroutineScope,
    private val cacheController: CacheController,
    private val adId: String
) {
    suspend fun run() {
        HyprMXLog.d("remove ad with id $adId")
        val adCacheEntity = cacheController.internalAdCacheMap[adId]
        cacheController.internalAdCacheMap.remove(adId)
        withContext(cacheController.scope.coroutineContext) {
            // Switches to the controller scope's context before detaching the ad from its assets.
            RemoveAdFromAssetJob(cacheController, adId)()
        }
        cacheController.writeAssetsToDisk()
        cacheController.writeAdsToDisk()
    }
}
