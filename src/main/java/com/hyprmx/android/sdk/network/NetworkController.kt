package com.hyprmx.android.sdk.network

import java.io.InputStream

/** HTTP requests. A response body is read as text, or handed to a response handler. */
interface NetworkController {
    suspend fun getRequest(url: String, config: ConnectionConfiguration = ConnectionConfiguration()): NetworkResponse<String> =
        getRequest(url, config) { it.bufferedReader().use { reader -> reader.readText() } }

    suspend fun <T> getRequest(
        url: String,
        config: ConnectionConfiguration = ConnectionConfiguration(),
        responseHandler: suspend (InputStream) -> T,
    ): NetworkResponse<T>

    suspend fun postRequest(url: String, body: String?, config: ConnectionConfiguration = ConnectionConfiguration()): NetworkResponse<String>
}
