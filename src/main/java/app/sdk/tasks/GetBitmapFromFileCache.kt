/*
 * Decodes the disk-cached copy of a url's image from the file that OpenImageFileByUrl names,
 * giving null when that file is missing or doesn't decode.
 */
package app.sdk.tasks

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class GetBitmapFromFileCache(private val manager: ImageCacheManager, private val url: String) {

    /**
     * @returns the bitmap or null if not found.
     */
    suspend operator fun invoke(): Bitmap? {
        val imageFile = withContext(Dispatchers.IO) {
            OpenImageFileByUrl(manager, url)()
        }
        return BitmapFactory.decodeFile(
            imageFile.absolutePath
        )
    }
}
