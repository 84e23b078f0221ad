/*
 * Reads the journal file from the app's files directory and parses it as a JSON object. Every path
 * returns a non-null JSONObject. A missing file gives an empty object silently, while read or
 * parse failures give an empty object after logging and sending a client error.
 */
package app.sdk.tasks

import android.content.Context
import app.ui.CacheJournal
import com.hyprmx.android.sdk.utility.HyprMXLog
import java.io.File
import java.io.FileInputStream
import org.json.JSONObject

internal class LoadCacheJournalAction(
    private val journal: CacheJournal,
    private val context: Context
) {
    operator fun invoke(): JSONObject {
        try {
            val file = File(context.filesDir, journal.journalName)
            // Nothing is logged or reported when the file is missing.
            if (!file.exists()) return JSONObject()

            return JSONObject(FileInputStream(file).bufferedReader().use { it.readText() })
        } catch (e: Exception) {
            val errorMessage = "Error loading ${journal.journalName} from disk."
            HyprMXLog.e(errorMessage)
            journal.clientErrorController.sendClientError(
                ClientErrorType.HYPRErrorTypeFailureToLoad,
                errorMessage,
                2)
        }

        // This line is reached only after an exception was caught and reported.
        return JSONObject()
    }
}
