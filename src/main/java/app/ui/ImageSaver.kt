/*
 * Compresses a bitmap into the shared Pictures location and returns a path string, or null if
 * nothing was written. With mode 0 it inserts a MediaStore row marked pending, streams the image
 * into that row and then clears the pending flag. Any other mode writes a JPEG file under external
 * storage's Pictures directory and asks AppUtils.scanMediaFile to index it.
 */
package app.ui

import app.sdk.tasks.AppUtils

import android.annotation.TargetApi
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import com.hyprmx.android.sdk.utility.HyprMXLog

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Prior to Android Q, we store pictures inside of the root Pictures directory of external storage.
 * From Q on, we store them through MediaStore.
 */
@TargetApi(Build.VERSION_CODES.Q)
class ImageSaver(private val appContext: Context, private val mode: Int) : ImageSaveHandler {
    override fun saveImage(fileName: String, bitmap: Bitmap): String? {
        return when (mode) {
            MODE_ANDROID_Q_WORKSPACES -> {
                val file = File(fileName)
                // The extension check ignores case, so "a.PNG" gives PNG and image/png, while
                // "a.gif" or a name with no extension falls back to JPEG.
                val isPng = file.extension.equals("png", true)
                val compressFormat = if (isPng) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
                val mimeType = if (isPng) "image/png" else "image/jpeg"
                val contentValues = ContentValues()
                contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                contentValues.put(MediaStore.Images.Media.MIME_TYPE, mimeType)
                contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/")
                // Marking the row pending hides it from other apps until the bytes are written; it
                // is cleared again after the stream closes.
                contentValues.put(MediaStore.Images.Media.IS_PENDING, 1)

                val contentResolver = appContext.contentResolver
                val collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                val imageUri = contentResolver.insert(collection, contentValues)
                var imagePath: String? = null

                imageUri?.let {
                    contentResolver.openOutputStream(it).use { outputStream ->
                        bitmap.compress(compressFormat, 100, outputStream)
                    }

                    contentValues.clear()
                    contentValues.put(MediaStore.Images.Media.IS_PENDING, 0)
                    contentResolver.update(it, contentValues, null, null)
                    // The returned value is the content URI's path, not a filesystem path.
                    imagePath = it.path
                }

                // This is null when insert returns no URI, and then nothing is written.
                return imagePath
            }

            else -> {
                val directory = File(Environment.getExternalStorageDirectory(), "Pictures")
                if (!directory.exists()) {
                    directory.mkdirs()
                }

                var imagePath: String? = null
                try {
                    val destination = File(directory, fileName)
                    val fileOutputStream = FileOutputStream(destination)
                    // This branch always writes JPEG at quality 100, whatever extension fileName
                    // carries.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
                    fileOutputStream.flush()
                    fileOutputStream.close()
                    AppUtils.scanMediaFile(appContext, destination.absolutePath)
                    imagePath = destination.path
                } catch (e: IOException) {
                    // An IOException is logged and not rethrown, so imagePath stays null.
                    HyprMXLog.e("Exception when trying to store a picture", e)
                }

                return imagePath
            }
        }
    }

    companion object {
        /**
         * Only mode 0 selects the MediaStore branch; every other value writes a file directly.
         */
        private const val MODE_ANDROID_Q_WORKSPACES = 0
    }
}
