/*
 * Exposes a private app-local SharedPreferences file to JavaScript so scripts can read and write
 * string items by key. The file is only opened on first use.
 */
package app.prefs.bridge

import android.content.Context
import android.content.SharedPreferences
import android.webkit.JavascriptInterface
import app.core.CloseableSession
import app.core.JsBridge

class LocalStorageBridge(appContext: Context, jsEngine: CloseableSession) {

    internal val preferences: SharedPreferences by lazy {
        appContext.getSharedPreferences("hyprmx_prefs_internal", Context.MODE_PRIVATE)
    }

    /**
     * The cast throws if the engine is not also a JsBridge.
     */
    init {
        (jsEngine as JsBridge).addJavascriptInterface(this, "hyprMXLocalStorage")
    }

    @JavascriptInterface
    fun getItem(key: String): String? {
        // The ad id opt-out flag reads as "false" until it has been stored.
        val defValue = when (key) {
            "ad_id_opted_out" -> "false"
            else -> null
        }
        return preferences.getString(key, defValue)
    }

    @JavascriptInterface
    fun setItem(key: String, value: String) {
        // apply() updates the in-memory value at once and writes it to disk asynchronously.
        preferences.edit().putString(key, value).apply()
    }
}
