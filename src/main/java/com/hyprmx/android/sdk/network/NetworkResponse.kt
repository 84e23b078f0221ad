package com.hyprmx.android.sdk.network

/** A response received ([Success], whatever its code) or a request that failed ([Failure]). */
sealed class NetworkResponse<out T> {
    abstract val code: Int

    val isResponseCodeSuccessful: Boolean
        get() = code in 200..299

    class Success<out T>(
        override val code: Int,
        val value: T,
        val length: Long,
        val headers: Map<String, List<String>>,
    ) : NetworkResponse<T>()

    class Failure(override val code: Int, val message: String) : NetworkResponse<Nothing>()
}
