/*
 * Checks URL syntax with Android's URLUtil.isValidUrl; nothing is fetched.
 */
package app.sdk.common

import android.webkit.URLUtil

object UrlHelper {
    object Validator {
        fun isValidUrl(url: String): Boolean = URLUtil.isValidUrl(url)
    }
}
