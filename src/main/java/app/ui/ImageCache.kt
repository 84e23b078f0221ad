package app.ui

import android.graphics.Bitmap

/**
 * Images fetched ahead of use, kept in memory and in files.
 */
interface ImageCache {
    suspend fun downloadAndCacheImage(url: String)
    suspend fun retrieveBitmap(url: String): Outcome<Bitmap>
}
