/*
 * Checks Requirement.parse and the UI component parser on JSON strings. Requirement.parse returns
 * an Outcome, and a lowercase type or a select value without a Value is expected to fail. The UI
 * parser is expected to keep the form and fill an absent component with its defaults. One
 * malformed component instead resets both components to their defaults.
 */
package app.ad.config

import app.ui.Outcome
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RequirementsTest {
    /**
     * The cast throws ClassCastException when parsing fails, so a failed parse surfaces as that
     * exception rather than as an assertion message.
     */
    private fun requirement(json: String) = (Requirement.parse(json) as Outcome.Success).value

    @Test
    fun eachRequirementTypeParses() {
        assertTrue(requirement("""{"Type":"Date","Title":"Born","Name":"dob"}""") is DateRequirement)
        val number = requirement("""{"Type":"NaturalNumber","Title":"Age","Name":"age","max":99}""") as NumberRequirement
        assertEquals("age", number.name)
        // No minimum is given in the JSON, yet the message reads "between 0 and 99", so an absent
        // min is expected to count as 0.
        assertEquals("Please enter a number between 0 and 99.", number.invalidAnswerMsg)
        val select = requirement(
            """{"Type":"SingleSelectSet","Title":"Sex","Name":"g","Values":[{"Label":"F","Value":"f"},"{\"Label\":\"M\",\"Value\":\"m\"}"]}"""
        ) as SingleSelectRequirement
        assertEquals(listOf("f", "m"), select.values.map { it.value })
    }

    @Test
    fun badRequirementsFail() {
        assertTrue(Requirement.parse("""{"Type":"date","Title":"t","Name":"n"}""") is Outcome.Failure)
        assertTrue(Requirement.parse("""{"Type":"SingleSelectSet","Title":"t","Name":"n","Values":[{"Label":"F"}]}""") is Outcome.Failure)
    }

    @Test
    fun uiComponentsKeepTheFormAndFallBackPerComponent() {
        val ui = UiComponents.PARSER.parse(
            """{"user_info_form":{"title":"Tell us","title_color":"00FF00","footer":{"enabled":false}}}"""
        )
        assertEquals("Tell us", ui.userInfoForm.title)
        assertEquals("00FF00", ui.userInfoForm.titleColor)
        // The JSON has no no_ad entry, so its title size is expected to be the default, 18.
        assertEquals(18, ui.noAd.titleSize)
    }

    @Test
    fun aBadUiComponentResetsBothToDefaults() {
        // Here no_ad is a plain string, so even the valid form is expected to drop its title: the
        // title becomes empty and the no-ad colour becomes "#282828".
        val ui = UiComponents.PARSER.parse("""{"user_info_form":{"title":"Tell us","footer":{"enabled":false}},"no_ad":"x"}""")
        assertEquals("", ui.userInfoForm.title)
        assertEquals("#282828", ui.noAd.titleColor)
    }
}
