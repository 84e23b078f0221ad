/*
 * Parses the user info form's title styling and footer from JSON, using fixed defaults for missing
 * fields.
 */
package app.ad.config

import app.footer.Footer
import org.json.JSONObject

class UserInfoForm(val title: String, val titleColor: String, val titleSize: Int, val footer: Footer) {

    class UserInfoFormParser {

        fun parse(json: JSONObject): UserInfoForm {

            // Any exception, including one from the footer parser, gives the full default form
            // rather than partial values.
            return try {
                val title = json.optString("title", "")
                val titleColor = json.optString("title_color", "FFFFFF")
                val titleSize = json.optInt("title_size", 16)
                // footerObject is null when footer is absent, and Footer.PARSER receives it
                // unchanged.
                val footerObject = json.optJSONObject("footer")
                val footer = Footer.PARSER.parse(footerObject)
                UserInfoForm(title, titleColor, titleSize, footer)
            } catch (e: Exception) {
                createDefault()
            }
        }

        fun createDefault(): UserInfoForm {
            return UserInfoForm("", "FFFFFF", 16, Footer.DEFAULT)
        }
    }

    companion object {
        val PARSER = UserInfoFormParser()
    }
}
