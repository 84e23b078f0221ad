/*
 * Parses a dialog's optional title and message and a list of buttons, each pairing a name with a
 * script, from a JSON string.
 */
package app.ad.config

import app.activity.tasks.AdWebViewClient.JsonFields
import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONObject

class DialogConfig(
    val title: String?,
    val message: String?,
    val buttons: List<Button>?
) {
    companion object Parser {
        /**
         * No exceptions are caught here: text that is not a JSON object throws JSONException to
         * the caller.
         */
        fun parse(jsonString: String): DialogConfig {
            val json = JSONObject(jsonString)

            val title = JsonFields.getString(json, "title")
            val message = JsonFields.getString(json, "message")
            val buttons = Button.parse(json.optJSONArray("buttons"))

            return DialogConfig(title, message, buttons)
        }
    }

    class Button(
        val name: String?,
        val script: String?
    ) {
        companion object Parser {
            /**
             * An absent buttons array returns null rather than an empty list, so callers can tell
             * a missing key from an empty array. An element that is not an object makes
             * getJSONObject throw.
             */
            fun parse(array: JSONArray?): List<Button>? {
                return if (array == null) {
                    null
                } else {
                    val buttons = ArrayList<Button>()
                    val count = array.length()
                    var i = 0
                    while (i < count) {
                        val buttonObject = array.getJSONObject(i)
                        val name = JsonFields.getString(buttonObject, "name")
                        val script = JsonFields.getString(buttonObject, "script")
                        buttons.add(Button(name, script))
                        i++
                    }
                    buttons
                }
            }
        }
    }
}
