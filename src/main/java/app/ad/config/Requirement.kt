package app.ad.config

import app.ui.Result2
import org.json.JSONObject

interface Requirement {
    val title: String
    val name: String

    /**
     * Constant names must match the JSON "Type" strings exactly because valueOf maps them.
     * Renaming a constant changes which input is accepted.
     */
    enum class RequirementType {
        Date, SingleSelectSet, NaturalNumber
    }

    companion object Parser {
        fun parse(jsonString: String): Result2<Requirement> {
            return try {
                val jsonObject = JSONObject(jsonString)

                val typeString = jsonObject.getString("Type")
                // An unknown or differently cased type throws IllegalArgumentException. The catch
                // below turns that into Failure, along with any JSON error.
                val requirementType = RequirementType.valueOf(typeString)

                val requirement: Requirement = when (requirementType) {
                    RequirementType.Date -> DateRequirement.Parser2.parse(jsonObject)
                    RequirementType.SingleSelectSet -> SingleSelectRequirement.Parser4.parse(jsonObject)
                    RequirementType.NaturalNumber -> NumberRequirement.Parser3.parse(jsonObject)
                }
                Result2.Success(requirement)
            } catch (e: Exception) {
                Result2.Failure("Exception parsing required information.", 0, e)
            }
        }
    }


}
