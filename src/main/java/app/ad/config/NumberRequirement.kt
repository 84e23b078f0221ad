/*
 * Represents a numeric Requirement that adds a hint, an allowed range and an error text to the
 * wrapped title and name.
 */
package app.ad.config

import app.labeled.NamedTitle
import org.json.JSONObject

class NumberRequirement(
    private val requiredInfo: Requirement,
    val hint: String,
    val min: Int,
    val max: Int,
    val invalidAnswerMsg: String
) : Requirement {
    override val title: String
        get() = requiredInfo.title
    override val name: String
        get() = requiredInfo.name

    companion object Parser {
        fun parse(jsonObject: JSONObject): NumberRequirement {
            val title = jsonObject.getString("Title")
            val name = jsonObject.getString("Name")
            val hint = jsonObject.optString("hint", "-")
            val min = jsonObject.optInt("min", 0)
            val max = jsonObject.optInt("max", 199)
            // The default message is built from the resolved bounds, so min 18 with no max gives
            // "Please enter a number between 18 and 199."
            val invalidAnswerMessage = jsonObject.optString("invalid_answer_message", "Please enter a number between $min and $max.")

            return NumberRequirement(NamedTitle(title, name), hint, min, max, invalidAnswerMessage)
        }
    }

}
