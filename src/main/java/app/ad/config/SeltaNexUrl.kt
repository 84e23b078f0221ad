/*
 * Parses one URL entry and its page-load scripts from JSON, reporting problems as an Outcome
 * instead of throwing.
 */
package app.ad.config

import app.ui.Outcome
import org.json.JSONException
import org.json.JSONObject

class SeltaNexUrl(val url: String, val onPageLoadJS: List<String>) {
    class SeltaNexUrlParser {
        fun parse(jsonString: String?): Outcome<SeltaNexUrl> {
            // Null or empty input fails with code 0 before any parsing is attempted.
            if (jsonString.isNullOrEmpty()) {
                return Outcome.Failure("Seltanex URL json is null or empty", 0, null)
            }
            return try {
                val jsonObject = JSONObject(jsonString)
                // url is required, so a missing key throws and becomes Failure code 1.
                // on_page_load_js is optional, and without it the list stays empty.
                val url = jsonObject.getString("url")
                val onPageLoadScripts = ArrayList<String>()
                jsonObject.optJSONArray("on_page_load_js")?.let { pageLoadJs ->
                    for (i in 0 until pageLoadJs.length()) {
                        onPageLoadScripts.add(pageLoadJs.getString(i))
                    }
                }
                Outcome.Success(SeltaNexUrl(url, onPageLoadScripts))
            } catch (e: JSONException) {
                Outcome.Failure("JSON Exception parsing Seltanex URL.", 1, e)
            }
        }
    }

    companion object {
        val PARSER = SeltaNexUrlParser()
    }
}
