/*
 * Parses a playback JSON response into an immutable PlaybackConfig through the shared PARSER.
 * Missing top-level fields fall back to org.json defaults rather than failing. The page_load_js
 * field is itself a JSON string, decoded in a second pass into a PageLoadJs holding a script list
 * and an integer-keyed map.
 */
package app.ad.config

import org.json.JSONException
import org.json.JSONObject

class PlaybackConfig(
    val viewingId: String,
    val token: String,
    val urls: List<String>,
    val pageLoadJS: PageLoadJs,
    val rewardToken: String,
    val durationUpdateProbability: Float
) {
    class PlaybackConfigParser {

        @Throws(JSONException::class)
        fun parse(jsonString: String): PlaybackConfig {
            val responseObject = JSONObject(jsonString)
            val viewingId = responseObject.optString("viewing_id")
            val token = responseObject.optString("token")
            val urls = ArrayList<String>()
            val urlsObject = responseObject.optJSONArray("urls")

            urlsObject?.let {
                for (i in 0 until it.length()) {
                    urls.add(it.getString(i))
                }
            }

            val pageLoadJSString = responseObject.optString("page_load_js")
            // An empty or absent page_load_js gives an empty PageLoadJs. Otherwise a missing "map"
            // object throws JSONException, and a non-numeric map key throws NumberFormatException
            // from toInt.
            val pageLoadJS = if (pageLoadJSString.isEmpty()) PageLoadJs(ArrayList(), HashMap()) else {
                val pageLoadJSObject = JSONObject(pageLoadJSString)
                val js = ArrayList<String>()
                pageLoadJSObject.optJSONArray("js")?.let {
                    for (i in 0 until it.length()) {
                        js.add(it.getString(i))
                    }
                }
                val mapObject = pageLoadJSObject.getJSONObject("map")
                val map = HashMap<Int, Int>()
                // JSON keys arrive as strings, so {"3": 7} becomes the map entry 3 -> 7.
                for (entry in mapObject.keys()) {
                    val value = mapObject.getInt(entry)
                    map[entry.toInt()] = value
                }

                PageLoadJs(js, map)
            }

            val visitLengthSeconds = responseObject.optInt("visit_length")
            val maximumPageLoadWaitTimeSeconds = responseObject.optInt("maximum_page_load_wait_time_in_seconds")
            val rewardToken = responseObject.optString("reward_token")
            // -1 marks an absent field; the value is narrowed to Float when the config is built.
            val durationUpdateProbability = responseObject.optDouble("probability_of_duration_update", -1.00)

            return PlaybackConfig(viewingId, token, urls, pageLoadJS, rewardToken, durationUpdateProbability.toFloat())
        }
    }

    class PageLoadJs(val js: List<String>, val map: Map<Int, Int>) {

        companion object
    }

    companion object {
        /**
         * A single shared parser that holds no state between calls.
         */
        val PARSER = PlaybackConfigParser()
    }

}
