package app.preload

import android.content.Context
import app.sdk.tasks.AppUtils

/**
 * AssetPathRetriever is a class that retrieves an asset's local file path
 *
 * @property controller the cache controller whose disk cache holds the asset
 * @property url URL of the asset
 * @property context Context used to retrieve local file path
 */
class AssetPathRetriever(private val controller: CacheController, private val url: String, private val context: Context) {

    suspend fun retrieveAssetFilePath(): String? {
        // The MD5 of the URL is the disk-cache key, used for both the existence check and the path
        // lookup.
        val key = AppUtils.md5(url)

        return try {
            if (controller.diskCacheHelper.containsKeyDiskCache(key)) {
                controller.diskCacheHelper.getFilePathDiskCache(key, context)
            } else {
                null
            }
        } catch (e: Exception) {
            // A failed lookup returns null, just as a cache miss does.
            null
        }
    }

}
