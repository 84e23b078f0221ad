/*
 * Parses the message, exit and continue texts of a cancellation dialog from JSON into an Outcome
 * instead of throwing.
 */
package app.ad.config

import app.ui.Outcome
import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject

class CancellationDialog(val messageText: String, val exitText: String, val continueText: String) : Serializable {
    companion object Parser {
        fun parse(jsonString: String?): Outcome<CancellationDialog> {
            // Null or empty input is a Failure with no cause; Ad.parse treats any Failure here as
            // having no dialog.
            return if (jsonString.isNullOrEmpty()) {
                Outcome.Failure("String is null or empty", 0, null)
            } else {
                try {
                    val json = JSONObject(jsonString)

                    // All three keys are required; a missing one throws JSONException, which
                    // becomes a Failure.
                    val message = json.getString("message")
                    val exit = json.getString("exit")
                    val cont = json.getString("continue")
                    val dialog = CancellationDialog(message, exit, cont)
                    Outcome.Success(dialog)
                } catch (jsonException: JSONException) {
                    Outcome.Failure("Exception parsing cancellation dialog", 0, jsonException)
                }
            }
        }
    }
}
