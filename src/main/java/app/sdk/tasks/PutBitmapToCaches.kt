/*
 * Stores a bitmap as a soft reference in the manager's memory map and as a PNG file in the cache
 * directory, named by the url's hash code, which is the path OpenImageFileByUrl opens.
 */
package app.sdk.tasks

import android.graphics.Bitmap
import com.hyprmx.android.sdk.utility.HyprMXLog
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.SoftReference

internal class PutBitmapToCaches(private val manager: ImageCacheManager, private val url: String, private val bitmap: Bitmap) {

    /**
     * Put the bitmap to the [ImageCacheManager.memoryCache] and to a file in the cache directory.
     */
    operator fun invoke() {
        // Add to memory cache
        manager.memoryCache[url] = SoftReference(bitmap)

        try {
            val imageFile = File(manager.context.cacheDir, url.hashCode().toString())

            // PNG is lossless, so the quality value 0 is ignored.
            BufferedOutputStream(FileOutputStream(imageFile), 65535).use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, out)
                out.flush()
            }
        } catch (ex: IOException) {
            // A failed write is only logged, and the memory entry set above stays in place.
            HyprMXLog.e("Exception storing the image $url to disk", ex)
        }
    }
}
