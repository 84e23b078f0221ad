package app.sdk.tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class IsMapped(private val manager: ImageCacheManager, private val url: String) {

    /**
     * Determines if the image is in the memory cache or the disk cache.
     *
     * @returns true if the image exists, false otherwise.
     */
    suspend operator fun invoke(): Boolean {
        // A key whose soft reference was cleared falls through to the file. For files, only
        // existence is checked, not whether they decode.
        if (manager.memoryCache[url]?.get() != null) {
            return true
        }

        val imageFile = withContext(Dispatchers.IO) {
            OpenImageFileByUrl(manager, url)()
        }
        return imageFile.exists()
    }
}
