package com.hyprmx.android.sdk.network

/** Connect and read timeout of a request, in milliseconds. */
class ConnectionConfiguration(val timeout: Int = 30_000)
