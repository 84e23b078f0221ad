package app.sdk.tasks

import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class GetBitmapFromCache(private val manager: ImageCacheManager, private val url: String) {

    /**
     * Retrieves the bitmap from the memory cache, falling back to the disk cache.
     *
     * @returns the bitmap or null if not found.
     *
     */
    suspend operator fun invoke(): Bitmap? {
        // The soft reference may have been cleared by the garbage collector; a cleared entry falls
        // through to the disk cache.
        manager.memoryCache[url]?.let { ref -> ref.get()?.let { bitmap -> return bitmap } }

        return withContext(Dispatchers.IO) {
            GetBitmapFromFileCache(manager, url)()
        }
    }
}
