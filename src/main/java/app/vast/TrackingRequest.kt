/*
 * Posts one tracking URL through the tracker's network controller each time send is called.
 */
package app.vast

import com.hyprmx.android.sdk.utility.HyprMXLog
import app.network.post
import tracking.TrackingEvents

class TrackingRequest(private val tracker: TrackingEvents, private val url: String) {

    suspend fun send() {
        val response = tracker.networkController.post(url)
        // An unsuccessful response is only logged; send returns nothing and does not retry.
        if (!response.isResponseCodeSuccessful) {
            HyprMXLog.e("Error sending vast tracking for url $url")
        }
    }
}
