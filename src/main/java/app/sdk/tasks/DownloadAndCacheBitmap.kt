package app.sdk.tasks

import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.ui.Outcome
import app.ui.Outcome.Failure
import app.ui.Outcome.Success

internal class DownloadAndCacheBitmap(private val manager: ImageCacheManager, private val url: String) {

    /**
     * Downloads the bitmap using the [ImageCacheManager.networkController] and caches it.
     * Also keeps track of the urls currently being downloaded in [ImageCacheManager.pendingUrls].
     */
    suspend operator fun invoke(): Outcome<Bitmap> {
        // The url stays in pendingUrls from before the fetch until both caches are written.
        manager.pendingUrls.add(url)
        try {
        val maybeBitmap = withContext(Dispatchers.IO) {
            FetchBitmap(manager, url)()
        }

        maybeBitmap?.let {
            withContext(Dispatchers.IO) { PutBitmapToCaches(manager, url, it)() }
        }

        // Failure carries code 0 and no cause when every fetch attempt left no bitmap.
        return maybeBitmap?.let {
            Success(it)
        } ?: Failure("Failed to download and cache image", 0, null)
        } finally {
            // Released on every path, a failed fetch included, so the url can be fetched again.
            manager.pendingUrls.remove(url)
        }
    }
}
