package app.preload

import android.content.Context
import app.cache.CacheHelper
import com.jakewharton.disklrucache.DiskLruCache
import com.hyprmx.android.sdk.utility.HyprMXLog
import java.io.BufferedOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Class that handles storing assets on disk and retrieving them.
 * Uses an LRU cache model to ensures we do not use too much space on disk.
 *
 * @param context the context.
 */
class DiskLruCacheHelperImpl(private val context: Context) : CacheHelper {

    private val mutex = Mutex()
    internal var diskLruCache: DiskLruCache? = null
    private val appVersion = 1
    private val valueCount = 1
    private val maxCacheSize = 100L * 1024 * 1024
    private val byteBufferSize = 8192

    /**
     * Store the input stream to disk cache
     *
     * @param key of the asset
     * @param inputStream containing the bytes for the asset
     * @return boolean of if the input stream was successfully cached
     */
    override suspend fun putToDiskCache(key: String, inputStream: InputStream): Boolean {
        var editor: DiskLruCache.Editor? = null
        mutex.withLock {
            return withContext(Dispatchers.IO) {
                // isInitialized and initialize do not take the mutex, so they can be called while
                // it is held; a Kotlin Mutex is not reentrant.
                if (!isInitialized()) {
                    // The stream is closed here because the use block below is skipped, so the
                    // caller's stream is closed on every path.
                    inputStream.close()
                    return@withContext false
                }
                inputStream.use { inputStream ->
                    try {
                        // A null editor returns false before anything is written or committed.
                        editor = diskLruCache?.edit(key) ?: return@withContext false
                        // The buffered stream is closed before the edit is committed
                        BufferedOutputStream(editor?.newOutputStream(0)).use { disk ->
                            val buffer = ByteArray(byteBufferSize)
                            var read: Int

                            while (inputStream.read(buffer).also { read = it } >= 0) {
                                // Cancellation stops the copy early, and the isActive check after
                                // the loop then reports false.
                                if (!isActive) break
                                disk.write(buffer, 0, read)
                            }
                        }
                        return@withContext isActive
                    } catch (e: Exception) {
                        HyprMXLog.e("Unable to finish writing to DiskLruCache with exception: ${e.message}")

                    } finally {
                        // This finally block runs on every path, including the false returned
                        // after cancellation, and a return from it replaces the value returned by
                        // the try block.
                        try {
                            editor?.commit()
                        } catch (e: Exception) {
                            HyprMXLog.e("Unable to put to DiskLruCache with exception: ${e.message}")
                            try {
                                editor?.abort()
                            } catch (e: IOException) {
                                // Ignore, no action to be taken.
                            }
                            return@withContext false
                        }
                    }
                }
                // Reached only after an exception was caught and the commit then succeeded without
                // errors.
                return@withContext false
            }
        }
    }

    /**
     * Removes the specified key from the disk cache.
     *
     * @param key of the asset
     * @return boolean for if the asset was removed from the disk cache
     */
    override suspend fun removeFromDiskCache(key: String): Boolean {
        mutex.withLock {
            return withContext(Dispatchers.IO) {
                if (!isInitialized()) {
                    return@withContext false
                }
                try {
                    // A null cache reports false, the same as a key that was not removed.
                    diskLruCache?.remove(key) ?: false
                } catch (e: IOException) {
                    HyprMXLog.e("Exception removing $key from disk cache", e)
                    false
                }
            }
        }
    }

    override fun close() {
        diskLruCache?.close()
    }

    /**
     * Gets the file path of the given key within the disk cache
     *
     * @param key of the asset
     * @param context for the cache
     * @return String containing the path for the asset
     */
    override suspend fun getFilePathDiskCache(key: String, context: Context): String {
        mutex.withLock {
            return withContext(Dispatchers.IO) {
                // This must match the directory opened in initialize. The ".0" suffix pairs with
                // value index 0, the only index written or measured here.
                context.filesDir.path
                    .plus(File.separator)
                    .plus("hyprmx_cache")
                    .plus(File.separator)
                    .plus(key)
                    .plus(".0")
            }
        }
    }

    /**
     * Get the size of the file specified by the key
     *
     * @param key of file size to get
     */
    override suspend fun getLength(key: String): Long {
        var snapshot: DiskLruCache.Snapshot? = null
        mutex.withLock {
            return withContext(Dispatchers.IO) {
                if (!isInitialized()) {
                    return@withContext 0L
                }
                try {
                    // An exception leaves snapshot null, so the length falls back to 0L.
                    snapshot = diskLruCache?.get(key)
                } catch (e: Exception) {
                    HyprMXLog.e("Failed to get key, $key, from DiskLruCache", e)
                }
                (snapshot?.use { it.getLength(0) } ?: 0L)
            }
        }
    }

    /**
     * Checks to see if the asset is contained within the disk cache
     *
     * @param key for the asset
     * @return boolean for if the asset is in the disk cache
     */
    override suspend fun containsKeyDiskCache(key: String): Boolean {
        mutex.withLock {
            return withContext(Dispatchers.IO) {
                if (!isInitialized()) {
                    return@withContext false
                }
                var found = false
                try {
                    val snapshot: DiskLruCache.Snapshot? = diskLruCache?.get(key)
                    if (snapshot != null) {
                        found = true
                        // Only existence matters, so the snapshot is closed straight away.
                        snapshot.close()
                    }
                } catch (e: Exception) {
                    HyprMXLog.e("Failed to get from DiskLruCache: ${e.message}")
                }
                found
            }
        }
    }

    //Initialize disk cache
    override suspend fun initialize() {
        withContext(Dispatchers.IO) {
            val directory = File(
                context.filesDir.path + File.separator + "hyprmx_cache"
            )

            diskLruCache = try {
                DiskLruCache.open(directory, appVersion, valueCount, maxCacheSize)
            } catch (e: IOException) {
                HyprMXLog.e("Unable to create DiskLruCache", e)
                // A failed open leaves the cache null, so every operation then returns false or
                // 0L.
                null
            }

            if (diskLruCache != null) {
                HyprMXLog.d("DiskLRUCache created successfully")
            }

        }
    }


    // Checks to see if disk cache has been initialized yet
    suspend fun isInitialized(): Boolean {
        return withContext(Dispatchers.IO) {
            val diskCache = diskLruCache ?: return@withContext false
            // The cache counts as initialized only while it is open, read under the cache object's
            // own lock.
            synchronized(diskCache) {
                return@withContext !diskCache.isClosed
            }
        }
    }

    override suspend fun clearAllCache(): Boolean {
        mutex.withLock {
            return withContext(Dispatchers.IO) {
                if (!isInitialized()) {
                    // An uninitialized cache gets an initialize attempt but still reports false,
                    // since nothing was cleared.
                    initialize()
                    return@withContext false
                }

                var cacheClearedSuccessfully = false
                try {
                    diskLruCache?.run { synchronized(this) { this.flush() } }
                    diskLruCache?.delete()
                    diskLruCache?.close()
                    HyprMXLog.d("DiskLRUCache cleared")
                    // The cache is reopened after delete and close so later calls keep working.
                    // The catch reopens it as well, but reports false.
                    initialize()
                    cacheClearedSuccessfully = true
                } catch (e: IOException) {
                    HyprMXLog.e("Exception clearing DiskLruCache", e)
                    initialize()
                }
                return@withContext cacheClearedSuccessfully
            }
        }
    }
}
