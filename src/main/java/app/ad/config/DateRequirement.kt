/*
 * Represents a date Requirement that carries only a title and name, forwarding both to the
 * NamedTitle it wraps. A missing Title or Name throws JSONException, which Requirement.parse turns
 * into a Failure.
 */
package app.ad.config

import app.labeled.NamedTitle
import org.json.JSONObject

class DateRequirement(private val requiredInfo: Requirement) : Requirement {
    override val title: String
        get() = requiredInfo.title
    override val name: String
        get() = requiredInfo.name

    companion object Parser {
        fun parse(jsonObject: JSONObject): DateRequirement {
            return DateRequirement(
                NamedTitle(
                    jsonObject.getString("Title"),
                    jsonObject.getString("Name")
                )
            )
        }
    }
}
