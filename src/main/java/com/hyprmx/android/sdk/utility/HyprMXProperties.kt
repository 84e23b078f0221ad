package com.hyprmx.android.sdk.utility

/**
 * Where the ad server is. A setting: the app (or a test) points it at its server before
 * initializing; nothing in the library fixes a host.
 */
object HyprMXProperties {
    @JvmStatic
    var baseUrl: String = "http://localhost"
}
