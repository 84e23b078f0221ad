package app.om

import app.network.post
import com.hyprmx.android.sdk.network.NetworkResponse
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.launch

// Downloads the OM SDK JavaScript library in the controller's scope and keeps it for later use.
internal fun OpenMeasurementController.fetchOmSdkJSLibrary(
    url: String
) {
    launch {
        val fetchOmJsResponse = networkController.post(url)
        // Only a success with a successful response code stores the library; otherwise jsLibrary
        // keeps its previous value, possibly null.
        if (fetchOmJsResponse is NetworkResponse.Success && fetchOmJsResponse.isResponseCodeSuccessful) {
            jsLibrary = fetchOmJsResponse.value
        } else {
            HyprMXLog.e("Error with network call to fetch OM SDK js library. $url")
        }
    }
}
