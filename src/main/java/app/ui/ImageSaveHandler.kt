package app.ui

import android.graphics.Bitmap

/**
 * Saves a picture for the user; returns where it was saved, or null.
 */
interface ImageSaveHandler {
    fun saveImage(fileName: String, bitmap: Bitmap): String?
}
