/*
 * Requests the url through the manager's network controller, decoding each body with
 * FetchResponseStream, and repeats until a bitmap results or the attempts run out; null means
 * every attempt failed.
 */
package app.sdk.tasks

import android.graphics.Bitmap
import com.hyprmx.android.sdk.network.NetworkResponse
import com.hyprmx.android.sdk.utility.HyprMXLog

internal class FetchBitmap(private val manager: ImageCacheManager, private val url: String) {

    suspend operator fun invoke(): Bitmap? {
        var maybeBitmap: Bitmap? = null

        HyprMXLog.d("---fetchBitmap($url)")
        // Try the download up to maxRetries times (at least once) until a bitmap is decoded
        var retries = manager.maxRetries
        do {
            val result = manager.networkController.getRequest(
                url = url,
                responseHandler = FetchResponseStream()::invoke
            )

            // A decoded body counts only when the response code is successful. With maxRetries 3,
            // --retries yields 2, 1, 0, so three attempts; maxRetries 0 gives -1, so one attempt.
            if (result is NetworkResponse.Success && result.isResponseCodeSuccessful) {
                maybeBitmap = result.value
            } else {
                HyprMXLog.e("error fetching bitmap $url")
            }
        } while (--retries > 0 && maybeBitmap == null)
        return maybeBitmap
    }
}
