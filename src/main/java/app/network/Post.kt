package app.network

import com.hyprmx.android.sdk.network.NetworkController
import com.hyprmx.android.sdk.network.NetworkResponse

/** POSTs [body] (if any) to [url]. */
suspend fun NetworkController.post(url: String, body: String? = null): NetworkResponse<String> = postRequest(url, body)
