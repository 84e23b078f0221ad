package app.ad.config

import app.ui.Result2
import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject

class CancellationDialog(val messageText: String, val exitText: String, val continueText: String) : Serializable {
    companion object Parser {
        /**
         * Null or empty input fails without an exception. The message, exit and continue keys are
         * all required. If one is missing the result is Failure, which Ad.parse turns into no
         * dialog.
         */
        fun parse(jsonString: String?): Result2<CancellationDialog> {
            return if (jsonString.isNullOrEmpty()) {
                Result2.Failure("String is null or empty", 0, null)
            } else {
                try {
                    val json = JSONObject(jsonString)

                    val message = json.getString("message")
                    val exit = json.getString("exit")
                    val cont = json.getString("continue")
                    val dialog = CancellationDialog(message, exit, cont)
                    Result2.Success(dialog)
                } catch (jsonException: JSONException) {
                    Result2.Failure("Exception parsing cancellation dialog", 0, jsonException)
                }
            }
        }
    }
}
