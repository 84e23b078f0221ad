package app.footer

import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject

/** The footer of a web traffic ad or a required-information form. */
class Footer(val enabled: Boolean, var footerBackgroundColor: String) : Serializable {

    companion object PARSER {
        val DEFAULT = Footer(false, "FFFFFF")

        /** A missing footer object throws, like a missing key. */
        @Throws(JSONException::class)
        fun parse(json: JSONObject?): Footer {
            if (json == null) throw JSONException("No footer")
            return Footer(json.getBoolean("enabled"), json.optString("footer_background_color", DEFAULT.footerBackgroundColor))
        }
    }
}
