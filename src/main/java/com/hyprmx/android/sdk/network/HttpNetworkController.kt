/*
 * Runs GET and POST requests through the shared request method on the IO dispatcher. request
 * writes the optional body as JSON, passes the response stream to a handler, and returns that
 * handler's value. Every received response becomes Success, including 4xx and 5xx codes. Only an
 * IOException becomes a Failure, with code -1.
 */
package com.hyprmx.android.sdk.network

import android.content.Context
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** [NetworkController] over HttpURLConnection, run on the IO dispatcher. */
class HttpNetworkController(context: Context) : NetworkController {

    override suspend fun <T> getRequest(
        url: String,
        config: ConnectionConfiguration,
        responseHandler: suspend (InputStream) -> T,
    ): NetworkResponse<T> = request(url, "GET", null, config, responseHandler)

    override suspend fun postRequest(url: String, body: String?, config: ConnectionConfiguration): NetworkResponse<String> =
        request(url, "POST", body, config) { it.bufferedReader().use { reader -> reader.readText() } }

    private suspend fun <T> request(
        url: String,
        method: String,
        body: String?,
        config: ConnectionConfiguration,
        responseHandler: suspend (InputStream) -> T,
    ): NetworkResponse<T> = withContext(Dispatchers.IO) {
        var connection: HttpURLConnection? = null
        try {
            connection = (URL(url).openConnection() as HttpURLConnection).apply {
                requestMethod = method
                connectTimeout = config.timeout
                readTimeout = config.timeout
                // When body is null, nothing is written and the request is sent with no body.
                if (body != null) {
                    doOutput = true
                    setRequestProperty("Content-Type", "application/json")
                    outputStream.use { it.write(body.toByteArray()) }
                }
            }
            val code = connection.responseCode
            // For codes of 400 and above, the body comes from errorStream. If there is no stream,
            // an empty stream takes its place, so the handler still runs. A 404 with no body gives
            // the handler empty input.
            val stream = (if (code >= 400) connection.errorStream else connection.inputStream)
                ?: ByteArrayInputStream(ByteArray(0))
            // The handler must finish reading inside use, because the stream is closed and the
            // connection is disconnected after this.
            val value = stream.use { responseHandler(it) }
            // The null key, which HttpURLConnection uses for the status line, is dropped. The
            // sorted map matches header names without regard to case, so "content-type" finds
            // "Content-Type".
            NetworkResponse.Success(code, value, connection.contentLengthLong, connection.headerFields.filterKeys { it != null }.toSortedMap(String.CASE_INSENSITIVE_ORDER))
        } catch (e: IOException) {
            // Exceptions other than IOException are not caught here and reach the caller.
            NetworkResponse.Failure(-1, e.toString())
        } finally {
            connection?.disconnect()
        }
    }
}
