/*
 * Describes the title text, colour and size of a message shown when an ad is not available, with
 * fixed defaults.
 */
package app.ad.config

import org.json.JSONException
import org.json.JSONObject

class NotAvailableMessage(
    val title: String,
    val titleColor: String,
    val titleSize: Int
) {
    companion object Parser {
        fun createDefault(): NotAvailableMessage {
            return NotAvailableMessage(
                "This ad is not available based on your response. Tap close or the back key to continue.",
                "#282828",
                18
            )
        }

        /**
         * Each key is optional and falls back to the same value createDefault uses. A title_size
         * of "20" is converted to 20 by optInt, while a non-numeric value gives 18.
         */
        fun parse(json: JSONObject): NotAvailableMessage {
            return try {
                val title = json.optString(
                    "title",
                    "This ad is not available based on your response. Tap close or the back key to continue."
                )
                val titleColor = json.optString("title_color", "#282828")
                val titleSize = json.optInt("title_size", 18)
                NotAvailableMessage(title, titleColor, titleSize)
            } catch (je: JSONException) {
                createDefault()
            }
        }
    }
}
