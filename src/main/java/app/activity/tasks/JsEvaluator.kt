package app.activity.tasks

import android.webkit.WebViewClient
import org.json.JSONObject

class JsEvaluator : WebViewClient() {

    object DimensConverter {
        /** The value at [key] as text, or null when it is missing or null. */
        @JvmStatic
        fun getString(json: JSONObject, key: String): String? = if (json.isNull(key)) null else json.get(key).toString()
    }
}
