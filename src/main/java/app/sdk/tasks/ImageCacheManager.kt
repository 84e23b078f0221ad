/*
 * Implements ImageCache by doing downloads on the IO dispatcher and handing the work to small
 * action objects that receive this manager. Through the manager those objects can reach its
 * context, network controller, soft-referenced memory cache, retry limit and pending-URL set. A
 * download request is skipped if its URL is pending or if IsMapped reports it.
 */
package app.sdk.tasks

import android.content.Context
import android.graphics.Bitmap
import app.ui.ImageCache
import app.ui.Outcome
import com.hyprmx.android.sdk.network.NetworkController
import com.hyprmx.android.sdk.utility.HyprMXLog
import java.lang.ref.SoftReference
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ImageCacheManager(
    internal val context: Context,
    internal val networkController: NetworkController,
    internal val memoryCache: MutableMap<String, SoftReference<Bitmap>> = ConcurrentHashMap(),
    internal val maxRetries: Int = 3
) : ImageCache {
    /**
     * This is a plain HashSet, unlike the concurrent memory cache, and this class only reads from
     * it.
     */
    internal val pendingUrls = HashSet<String>()
    override suspend fun downloadAndCacheImage(url: String): Unit = withContext(Dispatchers.IO) {
        // The pending check runs before the cache check, so a URL that is still in flight is never
        // looked up or downloaded twice.
        if (pendingUrls.contains(url)) {
            HyprMXLog.d("Image ${url} download already in progress")
        } else if (IsMapped(this@ImageCacheManager, url)()){
            HyprMXLog.d("Image ${url} already cached")
        } else {
            DownloadAndCacheBitmap(this@ImageCacheManager, url)()
        }
    }

    override suspend fun retrieveBitmap(url: String): Outcome<Bitmap> = RetrieveBitmap(this, url)()
}
