/*
 * Declares a disk store for assets keyed by string; every operation except close is a suspend
 * function, so callers need a coroutine.
 */
package app.cache

import android.content.Context
import java.io.InputStream

/**
 * Stores assets on disk under a key.
 */
interface CacheHelper {
    suspend fun initialize()
    suspend fun putToDiskCache(key: String, inputStream: InputStream): Boolean
    suspend fun removeFromDiskCache(key: String): Boolean
    fun close()
    suspend fun getFilePathDiskCache(key: String, context: Context): String
    suspend fun getLength(key: String): Long
    suspend fun containsKeyDiskCache(key: String): Boolean
    suspend fun clearAllCache(): Boolean
}
