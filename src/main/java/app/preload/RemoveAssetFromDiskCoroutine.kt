/*
 * Deletes one asset's file from the disk cache by key; when that fails, it logs an error and sends
 * a client error through the controller.
 */
package app.preload

import app.sdk.tasks.ClientErrorType
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.CoroutineScope

internal class RemoveAssetFromDiskCoroutine(
    scope: CoroutineScope,
    private val cacheController: CacheController,
    private val assetKey: String,
) {
    suspend fun run() {
        HyprMXLog.d("Removing asset from disk with key: $assetKey")
        // A false return is logged and reported as a cache journal client error.
        if (!cacheController.diskCacheHelper.removeFromDiskCache(assetKey)) {
            val errorMessage = "There was an error removing the asset with assetKey: $assetKey"
            HyprMXLog.e(errorMessage)
            // The message sent here is the same text that was logged just above.
            cacheController.clientErrorController.sendClientError(ClientErrorType.HYPRErrorTypeCacheJournal, errorMessage, 4)
        }
    }
}
