/*
 * Downloads an asset's video on the IO dispatcher unless it is already cached, then passes the
 * result to ProcessVideoDownloadJob on the controller's scope.
 */
package app.preload

import app.sdk.tasks.DownloadVideoJob
import com.hyprmx.android.sdk.api.data.AssetCacheEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class StartVideoDownloadCoroutine(
    val cacheController: CacheController,
    val assetEntity: AssetCacheEntity,
) {
    suspend fun run() {
        // A completed asset skips both the download and the processing step.
        if (assetEntity.cacheComplete) {
            return
        }
        val downloadResult = withContext(Dispatchers.IO) {
            DownloadVideoJob(cacheController.downloader, assetEntity.assetUrl).run(this)
        }
        withContext(cacheController.scope.coroutineContext) {
            ProcessVideoDownloadJob(cacheController, downloadResult, assetEntity)()
        }
    }
}
