/*
 * Keeps an in-memory cache of ad entries and asset entries, each mirrored to its own journal file,
 * alongside a disk cache helper and background download jobs. initialize must run first: it loads
 * both journals on an IO context, swaps the results into the maps on the main thread, then runs
 * asset cleanup. Every change to a map is followed by a full rewrite of that map's journal as
 * JSON. Downloads run as children of one supervisor job and are indexed by ad id, so they can be
 * cancelled one at a time or all together.
 */
package app.preload

import android.content.Context
import app.cache.CacheApi
import app.cache.CacheHelper
import app.sdk.tasks.AppUtils
import app.sdk.tasks.ClientErrorType
import app.sdk.tasks.DeleteCacheJournalAction
import app.ui.CacheJournal
import app.ui.ControllerScope
import app.ui.JournalConfig
import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import com.hyprmx.android.sdk.api.data.AdCacheEntity
import com.hyprmx.android.sdk.api.data.AssetCacheEntity
import com.hyprmx.android.sdk.assert_.ThreadAssert
import com.hyprmx.android.sdk.network.NetworkController
import com.hyprmx.android.sdk.utility.HyprMXLog
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.newCoroutineContext
import kotlinx.coroutines.plus
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The two journals and the disk helper default to concrete implementations, and both journals
 * report errors through the same clientErrorController.
 */
class CacheController(
    internal val clientErrorController: ClientErrorControllerIf,
    context: Context,
    private val networkController: NetworkController,
    internal val diskCacheHelper: CacheHelper = DiskLruCacheHelperImpl(context),
    internal val adCacheJournal: CacheJournal = JournalConfig("hyprmx_cache_journal_internal_vast" , clientErrorController),
    internal val assetCacheJournal: CacheJournal = JournalConfig("hyprmx_cache_journal_internal_asset" , clientErrorController),
    internal val scope: CoroutineScope,
    private val threadAssert: ThreadAssert,
    private val supervisorJob: Job = SupervisorJob()
) : CacheApi, CoroutineScope {

    /**
     * Coroutines launched from this controller get supervisorJob and Dispatchers.IO, so one failed
     * download does not cancel the others, and cancelDownloads(null) can reach all of them through
     * supervisorJob.
     */
    override val coroutineContext: CoroutineContext = (scope + scope
        .newCoroutineContext(supervisorJob + Dispatchers.IO)).coroutineContext

    internal val appContext: Context = context

    val downloader = ControllerScope(
        appContext, clientErrorController, networkController, diskCacheHelper, scope
    )

    internal val mutex = Mutex()

    /**
     * Holds one job per ad id; starting a second video job for the same ad replaces the stored
     * entry without cancelling the earlier job.
     */
    private val downloadJobs: MutableMap<String, Job> = ConcurrentHashMap()
    internal val internalAdCacheMap: ConcurrentMap<String, AdCacheEntity> = ConcurrentHashMap()
    /**
     * Asset entries are keyed by the md5 of their URL, not by the raw URL; ad entries are keyed by
     * ad id.
     */
    internal val internalAssetCacheMap: ConcurrentMap<String, AssetCacheEntity> = ConcurrentHashMap()

    override suspend fun initialize() {
        diskCacheHelper.initialize()

        // The two journals load one after the other, both on the controller's IO context.
        val adCache = withContext(coroutineContext) { LoadAdCacheMapJob(this@CacheController)() }
        val assetCache = withContext(coroutineContext) { LoadAssetCacheMapJob(this@CacheController)() }

        // This check runs after both withContext calls have returned, so initialize must be called
        // from the main thread.
        threadAssert.runningOnMainThread()

        HyprMXLog.d("setCacheStateToMemory")
        // Clearing before putAll replaces the existing contents instead of merging them.
        internalAdCacheMap.clear()
        internalAdCacheMap.putAll(adCache)

        internalAssetCacheMap.clear()
        internalAssetCacheMap.putAll(assetCache)

        // Cleanup runs only once both maps hold the loaded journal state.
        withContext(Dispatchers.IO) { CleanupUnreferencedAssetsCoroutine(this, this@CacheController).run() }
    }

    override fun close() {
        diskCacheHelper.close()
    }

    /**
     * A null id cancels every child of supervisorJob, including children not in downloadJobs; a
     * non-null id cancels only the stored job and does nothing if there is none.
     */
    override suspend fun cancelDownloads(adId: String?) {
        if (adId == null) {
            HyprMXLog.d("cancelDownloads()")
            HyprMXLog.d("Jobs being cancelled:")
            supervisorJob.children.forEach {
                HyprMXLog.d(it.toString())
            }
            supervisorJob.cancelChildren()
        } else {
            downloadJobs[adId]?.cancel()
        }
    }

    override fun getAdCache(): Map<String, AdCacheEntity> {
        threadAssert.runningOnMainThread()
        // Returns a read-only view of the live map, not a copy, so later commits show through it.
        return Collections.unmodifiableMap(internalAdCacheMap)
    }

    override suspend fun clearCache(): Boolean {
        return withContext(Dispatchers.IO) {
            HyprMXLog.d("clearCache")

            // Downloads are cancelled before the maps are emptied, and the empty maps are written
            // out before the disk cache and journal files are removed.
            cancelDownloads()
            internalAdCacheMap.clear()
            internalAssetCacheMap.clear()
            writeAdsToDisk()
            writeAssetsToDisk()
            val didClearCache = diskCacheHelper.clearAllCache()

            val cleanedUpAdJournal = withContext(Dispatchers.IO) { DeleteCacheJournalAction(adCacheJournal, appContext)() }
            if (!cleanedUpAdJournal) {
                HyprMXLog.e("Error deleting file in internal storage")
            }

            val cleanedUpAssetJournal = withContext(Dispatchers.IO) { DeleteCacheJournalAction(assetCacheJournal, appContext)() }
            if (!cleanedUpAssetJournal) {
                HyprMXLog.e("Error deleting file in internal storage")
            }
            // The result reflects only clearAllCache; a failure to delete a journal file is logged
            // and does not change it.
            didClearCache
        }
    }

    override suspend fun commitAd(adId: String, adCacheEntity: AdCacheEntity) {
        threadAssert.runningOnMainThread()

        internalAdCacheMap[adId] = adCacheEntity
        writeAdsToDisk()
    }

    override fun getOrCreateAd(adId: String): AdCacheEntity {
        // A newly created entry is not stored; it enters the map only when commitAd is called with
        // it.
        return internalAdCacheMap[adId] ?: AdCacheEntity(adId, this)
    }

    override suspend fun getOrCreateAsset(url: String): AssetCacheEntity {
        return internalAssetCacheMap[CacheKeyFactory.toKey(url)] ?: AssetCacheEntity(url)
    }

    override suspend fun commitAsset(url: String, cacheEntity: AssetCacheEntity) {
        withContext(Dispatchers.IO) {
            internalAssetCacheMap.put(CacheKeyFactory.toKey(url), cacheEntity)

            writeAssetsToDisk()
        }
    }

    override suspend fun setAssetIncomplete(url: String) {
        // Hashes the URL directly, which gives the same key as toKey; for an unknown URL nothing
        // changes and no journal write happens.
        internalAssetCacheMap[AppUtils.md5(url)]?.apply {
            cacheComplete = false
        }?.also { writeAssetsToDisk() }
    }

    override fun findAssetForAdId(adId: String): AssetCacheEntity? {
        // Scans every asset; if several assets list the ad id, which one is returned follows the
        // map's iteration order.
        return internalAssetCacheMap.values.firstOrNull {
            adId in it.adsToPreloadIdSet
        }
    }

    override suspend fun removeAssetFromDisk(url: String) {
        withContext(coroutineContext) {
            val key = AppUtils.md5(url)
            withContext(this@CacheController.coroutineContext) {
                app.preload.RemoveAssetFromDiskCoroutine(this, this@CacheController, key).run()
            }
        }
    }

    override suspend fun removeAd(adId: String) {
        withContext(coroutineContext) { RemoveAdCoroutine(this, this@CacheController, adId).run() }
    }

    override fun startVideoCacheJob(url: String, adId: String) {
        // The job runs in this controller's scope, under supervisorJob, on the IO dispatcher.
        downloadJobs[adId] = launch { StartVideoCacheJobCoroutine(this, this@CacheController, url, adId).run() }
    }

    suspend fun removeAssetFromDiskAndCache(assetCacheEntity: AssetCacheEntity) {
        withContext(coroutineContext) {
            // The file is removed from disk before its entry is dropped, and the journal is then
            // rewritten without that entry.
            removeAssetFromDisk(assetCacheEntity.assetUrl)
            internalAssetCacheMap.remove(AppUtils.md5(assetCacheEntity.assetUrl))

            writeAssetsToDisk()
        }
    }

    /**
     * writes a mapping of ad-id to [AdCacheEntity] and serialize / write to disk
     */
    override suspend fun writeAdsToDisk() {
        withContext(coroutineContext) {
            val json = JSONObject()
            for (entry in internalAdCacheMap) {
                // Each value is stored as a JSON string inside the outer object, so an ad appears
                // as "ad1": "{...}" rather than as a nested object.
                json.put(entry.key, entry.value.toJSONString())
            }

            val jsonString = json.toString()

            // Asserts that the serialization above ran off the main thread, which
            // coroutineContext's IO dispatcher provides.
            with(threadAssert) { runningOnBackgroundThread() }
            val wroteToFile = withContext(Dispatchers.IO) { app.sdk.tasks.WriteCacheJournalAction(adCacheJournal, appContext, jsonString)() }

            if (wroteToFile) {
                HyprMXLog.d("Cache Journal saved to file")
            } else {
                HyprMXLog.e("There was an error saving the Ad cache journal")
                clientErrorController.sendClientError(
                    ClientErrorType.HYPRErrorTypeCacheJournal,
                    "There was an error saving the Ad cache journal",
                    4
                )
            }
        }
    }

    override suspend fun writeAssetsToDisk() {
        withContext(coroutineContext) {
            val jsonCache = JSONObject()
            for (entry in internalAssetCacheMap) {
                jsonCache.put(entry.key, AssetCacheEntity.serialize(entry.value))
            }

            // An indent of 2 pretty-prints the asset journal; the ad journal is written compact.
            val assetCacheString = jsonCache.toString(2)
            HyprMXLog.d(
                """writing the following to asset cache
        |${assetCacheString}
      """.trimMargin()
            )
            val wroteToFile = withContext(Dispatchers.IO) { app.sdk.tasks.WriteCacheJournalAction(assetCacheJournal, appContext, assetCacheString)() }

            if (wroteToFile) {
                HyprMXLog.d("Cache Journal saved to file")
            } else {
                // A failed write is only logged and reported as a client error; the in-memory map
                // keeps its changes.
                HyprMXLog.e("There was an error saving the Asset cache journal")
                clientErrorController.sendClientError(
                    ClientErrorType.HYPRErrorTypeCacheJournal,
                    "There was an error saving the Asset cache journal",
                    4
                )
            }
        }
    }

    // Maps an asset URL to the key it is stored under in the asset cache
    companion object CacheKeyFactory {
        /**
         * Returns the md5 of the URL, so the same URL always maps to the same asset key.
         */
        fun toKey(url: String): String {
            return AppUtils.md5(url)
        }
    }
}
