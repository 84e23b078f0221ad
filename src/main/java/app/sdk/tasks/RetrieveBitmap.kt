package app.sdk.tasks

import android.graphics.Bitmap
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.ui.Outcome
import app.ui.Outcome.Failure
import app.ui.Outcome.Success

internal class RetrieveBitmap(private val manager: ImageCacheManager, private val url: String) {

    /**
     * Determines if the url is mapped in the cache and retrieves the bitmap from the cache.
     * Otherwise downloads the image using the [ImageCacheManager.networkController] and caches it.
     * Also keeps track of the urls currently being downloaded in [ImageCacheManager.pendingUrls].
     */
    suspend operator fun invoke(): Outcome<Bitmap> {
        HyprMXLog.d("fetching [${url}]")
        // This can be true from a memory cache key alone.
        val alreadyExists = withContext(Dispatchers.IO) {
            IsMapped(manager, url)()
        }

        // Only an unmapped url is downloaded. A mapped url whose bitmap loads from neither memory
        // nor disk returns Failure without a new download.
        return if (!alreadyExists) {
            withContext(Dispatchers.IO) {
                DownloadAndCacheBitmap(manager, url)()
            }
        } else {
            val maybeBitmap = withContext(Dispatchers.IO) {
                GetBitmapFromCache(manager, url)()
            }
            maybeBitmap?.let {
                Success(it)
            } ?: Failure("Failed to retrieve image from cache", 0, null)
        }
    }
}
