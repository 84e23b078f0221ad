/*
 * Lets JavaScript read values from the app's default SharedPreferences and subscribe to changes of
 * chosen keys. getSharedValue wraps a stored value in JSON. monitorSharedValue records one JS
 * listener name per key, and the change callback calls that listener's onValueChanged with a
 * key/value JSON payload. The preference listener is registered asynchronously on the IO
 * dispatcher, so changes made before that runs are not reported.
 */
package app.prefs.bridge

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.preference.PreferenceManager
import android.webkit.JavascriptInterface
import app.core.CloseableSession
import app.core.JsBridge
import app.shared.SharedDataInterface
import com.hyprmx.android.sdk.assert_.ThreadAssert
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import org.json.JSONObject

private const val PREFERENCES_CONTROLLER_NAME = "PreferencesController"

class PreferencesController(
    appContext: Context,
    private val jsEngine: CloseableSession,
    scope: CoroutineScope,
    private val assert: ThreadAssert,
) : SharedDataInterface, SharedPreferences.OnSharedPreferenceChangeListener, CoroutineScope by scope + CoroutineName(PREFERENCES_CONTROLLER_NAME) {
    internal val preferences: SharedPreferences by lazy {
        // On API 24 and later the default file name is resolved and opened directly instead of
        // through the deprecated getDefaultSharedPreferences.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            appContext.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(appContext), Context.MODE_PRIVATE)
        } else {
            @Suppress("DEPRECATION")
            PreferenceManager.getDefaultSharedPreferences(appContext)
        }
    }

    // Maps a preference key to the JS listener notified when it changes.
    internal val listeners: MutableMap<String, String> = hashMapOf()

    init {
        (jsEngine as JsBridge).addJavascriptInterface(this, "HYPRSharedDataController")

        launch(Dispatchers.IO) {
            preferences.registerOnSharedPreferenceChangeListener(this@PreferencesController)
        }
    }

    @JavascriptInterface
    override fun getSharedValue(key: String): String {
        assert.runningOnBackgroundThread()

        val response = JSONObject()
        val rawValue = this.preferences.all[key]
        // The raw value's runtime type picks the typed getter, so a stored Int 5 gives
        // {"value":5}. A missing key or any other type gives null, and putting null removes the
        // entry, which leaves {}.
        val value = when (rawValue) {
            is Boolean -> this.preferences.getBoolean(key, false)
            is String -> this.preferences.getString(key, "")
            is Int -> this.preferences.getInt(key, 0)
            is Float -> this.preferences.getFloat(key, 0.0f)
            is Long -> this.preferences.getLong(key, 0.toLong())
            else -> null
        }
        response.put("value", value)
        return response.toString()
    }

    @JavascriptInterface
    override fun monitorSharedValue(listener: String, key: String) {
        // A later call for the same key replaces the earlier listener.
        listeners[key] = listener
    }

    override fun onSharedPreferenceChanged(changedPreferences: SharedPreferences?, key: String?) {
        // A null key never matches, since the map holds only non-null keys.
        if (listeners.containsKey(key) && changedPreferences != null) {
            val value: Any? = changedPreferences.all[key]
            val response = JSONObject().apply {
                put("key", key)
                put("value", value)
            }.toString()

            // For listener "L" this runs L.onValueChanged({"key":"k","value":1});
            launch {
                jsEngine.evaluate("${listeners[key]}.onValueChanged($response);")
            }
        }
    }
}
