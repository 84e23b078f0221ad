package app.preload

import app.sdk.tasks.LoadCacheJournalAction
import com.hyprmx.android.sdk.api.data.AssetCacheEntity
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal class LoadAssetCacheMapJob(
    private val controller: CacheController
) {

    suspend operator fun invoke(): MutableMap<String, AssetCacheEntity> {
        HyprMXLog.d("loadAssetCacheMap")
        // Fetch the journal data and deserialize it.
        val data: JSONObject = withContext(Dispatchers.IO) {
            LoadCacheJournalAction(controller.assetCacheJournal, controller.appContext)()
        }

        HyprMXLog.d("populateAssetCacheJournal: $data")
        // Create the assetCacheMap from the JSON.
        val assetCacheMap = LinkedHashMap<String, AssetCacheEntity>()
        val jsonKeys = data.keys()
        while (jsonKeys.hasNext()) {
            val key = jsonKeys.next()
            val entityData = data.getString(key)
            assetCacheMap[key] = AssetCacheEntity.deserialize(entityData, controller)
        }
        val result = assetCacheMap.toMutableMap()

        // The size is read under the disk cache's lock, and the cast requires a
        // DiskLruCacheHelperImpl.
        val diskCache = (controller.diskCacheHelper as DiskLruCacheHelperImpl).diskLruCache
        val fileCacheSize = if (diskCache != null) synchronized(diskCache) { diskCache.size() } else 0L
        // An empty map with a zero-sized or absent disk cache is a fresh start; only bytes on disk
        // with nothing loaded trigger the purge.
        if (fileCacheSize <= 0L || result.isNotEmpty()) {
            return result
        }

        // Files are on disk but no entry could be loaded, so purge stored data and start over
        HyprMXLog.e("Error loading asset cache state from disk. Clearing cache.")
        controller.diskCacheHelper.clearAllCache()
        result.clear()
        return result
    }
}
