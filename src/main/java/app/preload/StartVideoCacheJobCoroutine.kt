package app.preload

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class StartVideoCacheJobCoroutine(
    scope: CoroutineScope,
    val cacheController: CacheController,
    val assetUrl: String,
    val adId: String,
) {
    suspend fun run() {
        // Only one video cache job touches the asset cache at a time
        cacheController.mutex.lock(null)
        try {
            // The inner work runs on IO while this job still holds the lock.
            withContext(Dispatchers.IO) { StartVideoCacheInnerCoroutine(this@StartVideoCacheJobCoroutine).run() }
        } finally {
            cacheController.mutex.unlock(null)
        }
    }
}
