/*
 * Parses a required-information item from JSON, picks its concrete Requirement from the "Type"
 * field and wraps the result in an Outcome.
 */
package app.ad.config

import app.ui.Outcome
import org.json.JSONObject

interface Requirement {
    val title: String
    val name: String

    enum class RequirementType {
        Date, SingleSelectSet, NaturalNumber
    }

    companion object Parser {
        fun parse(jsonString: String): Outcome<Requirement> {
            return try {
                val jsonObject = JSONObject(jsonString)

                val typeString = jsonObject.getString("Type")
                // valueOf needs the exact constant name, such as "NaturalNumber". Any other value
                // throws IllegalArgumentException, which the broad catch below turns into a
                // Failure, as it does for missing fields.
                val requirementType = RequirementType.valueOf(typeString)

                val requirement: Requirement = when (requirementType) {
                    RequirementType.Date -> DateRequirement.Parser.parse(jsonObject)
                    RequirementType.SingleSelectSet -> SingleSelectRequirement.Parser.parse(jsonObject)
                    RequirementType.NaturalNumber -> NumberRequirement.Parser.parse(jsonObject)
                }
                Outcome.Success(requirement)
            } catch (e: Exception) {
                Outcome.Failure("Exception parsing required information.", 0, e)
            }
        }
    }


}
