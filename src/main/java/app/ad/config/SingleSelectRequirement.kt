/*
 * Represents a Requirement offering a fixed set of labelled values to pick one from, parsed from a
 * Values array beside the title and name.
 */
package app.ad.config

import app.labeled.NamedTitle
import org.json.JSONObject

class SingleSelectRequirement(
    private val requiredInfo: Requirement,
    val values: List<KeyValue>
) : Requirement {

    override val title: String
        get() = requiredInfo.title

    override val name: String
        get() = requiredInfo.name

    companion object Parser {
        fun parse(jsonObject: JSONObject): SingleSelectRequirement {
            val title = jsonObject.getString("Title")
            val name = jsonObject.getString("Name")

            val keyValueList = mutableListOf<KeyValue>()
            // A missing Values array leaves the list empty rather than failing.
            val jsonArray = jsonObject.optJSONArray("Values")
            if (jsonArray != null) {
                for (i in 0 until jsonArray.length()) {
                    // Each element is converted to text and parsed again, so it may be a JSON
                    // object or a string holding one. A missing Label or Value throws
                    // JSONException to the caller.
                    val keyValueObj = JSONObject(jsonArray.get(i).toString())
                    val label = keyValueObj.getString("Label")
                    val value = keyValueObj.getString("Value")
                    keyValueList.add(KeyValue(label, value))
                }
            }
            return SingleSelectRequirement(NamedTitle(title, name), keyValueList)
        }
    }
}
