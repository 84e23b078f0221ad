/*
 * Downloads an image through the network controller, decodes it to a bitmap and saves it through
 * the image saver. The result is an Outcome holding the saved value, or a failure carrying a
 * StoreError code. An invalid URI fails before any request is made. A response that is not a
 * success, or an IllegalArgumentException from the request, falls through to the download failure.
 * Decode problems and save problems each get their own code.
 */
package app.sdk.tasks

import android.graphics.BitmapFactory
import android.webkit.URLUtil
import app.sdk.common.UrlHelper
import app.sdk.tasks.StorePictureManager.StoreError
import app.ui.ImageSaverWrapper
import app.ui.Outcome
import com.hyprmx.android.sdk.network.NetworkResponse
import com.hyprmx.android.sdk.utility.HyprMXLog

internal class StorePictureAction(
    private val pictureStore: ImageSaverWrapper,
    private val url: String
) {
    suspend operator fun invoke(): Outcome<String> {
        // The URL is accepted if UrlHelper validates it or if it is a file: URL.
        if (UrlHelper.Validator.isValidUrl(url) || URLUtil.isFileUrl(url)) {
            try {
                val networkResponse = pictureStore.networkController
                    .getRequest(url) {
                        // The stream is closed after decoding. decodeStream returns null when the
                        // data is not an image, and the check below then reports that as a decode
                        // failure.
                        it.use(BitmapFactory::decodeStream)
                    }
                if (networkResponse is NetworkResponse.Success && networkResponse.isResponseCodeSuccessful) {
                    val imageBitmap = networkResponse.value
                    // The filename comes from the URL and the first Content-Disposition header
                    // value, if there is one, with no MIME type hint given.
                    val filename = URLUtil.guessFileName(
                        url,
                        networkResponse.headers["Content-Disposition"]?.get(0),
                        null
                    )
                   
                    // if both width <= 0 and height <= 0 the image failed to decode properly
                    return if (imageBitmap != null && (imageBitmap.width > 0 || imageBitmap.height > 0)) {
                        // A null result from saveImage is treated as a disk-storage failure, and a
                        // non-null result becomes the success value.
                        pictureStore.imageSaver.saveImage(filename, imageBitmap)?.let {
                            Outcome.Success(it)
                        } ?: Outcome.Failure(
                            message = "Picture failed to store to disk",
                            code = StoreError.FAILED_TO_STORE_TO_DISK.code, cause = null
                        )
                    } else {
                        Outcome.Failure(
                            message = "Picture failed to decode",
                            code = StoreError.FAILED_TO_DECODE.code, cause = null
                        )
                    }
                }
            } catch (e: IllegalArgumentException) {
                HyprMXLog.e("Error making request to image url: ${e.message}")
            }

            // This is reached when the response is not a successful one or an
            // IllegalArgumentException was caught. Other exceptions propagate to the caller.
            return Outcome.Failure(
                message = "Picture failed to download",
                code = StoreError.FAILED_TO_STORE_TO_DOWNLOAD.code, cause = null
            )
        }

        HyprMXLog.e("Picture URI is invalid")
        return Outcome.Failure(
            message = "Picture URI is invalid",
            code = StoreError.INVALID_URI.code, cause = null
        )
    }
}
