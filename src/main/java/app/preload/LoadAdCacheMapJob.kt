package app.preload

import app.sdk.tasks.LoadCacheJournalAction
import com.hyprmx.android.sdk.api.data.AdCacheEntity
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal class LoadAdCacheMapJob(
    private val controller: CacheController
) {

    suspend operator fun invoke(): MutableMap<String, AdCacheEntity> {
        // Fetch the journal data and deserialize it.
        // The journal read runs on the IO dispatcher, off the caller's thread.
        val data: JSONObject = withContext(Dispatchers.IO) {
            LoadCacheJournalAction(controller.adCacheJournal, controller.appContext)()
        }

        HyprMXLog.d("populateAdCacheJournal: $data")
        // Create the adCacheMap from the JSON.
        val adCacheMap = LinkedHashMap<String, AdCacheEntity>()
        val jsonKeys = data.keys()
        while (jsonKeys.hasNext()) {
            val key = jsonKeys.next()
            val entityData = data.getString(key)
            adCacheMap[key] = AdCacheEntity.deserialize(entityData, controller)
        }
        val result = adCacheMap.toMutableMap()

        // Needs the helper to be a DiskLruCacheHelperImpl; a null disk cache counts as size zero.
        val diskCache = (controller.diskCacheHelper as DiskLruCacheHelperImpl).diskLruCache
        val fileCacheSize = if (diskCache != null) synchronized(diskCache) { diskCache.size() } else 0L
        // Returns the loaded map unless the disk cache holds data yet no journal entry loaded; an
        // empty journal with an empty or absent disk cache is normal.
        if (fileCacheSize <= 0L || result.isNotEmpty()) {
            return result
        }

        // Files are on disk but no entry could be loaded, so purge stored data and start over
        HyprMXLog.e("Error loading ad cache state from disk. Clearing cache.")
        controller.diskCacheHelper.clearAllCache()
        result.clear()
        return result
    }
}
