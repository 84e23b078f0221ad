/*
 * Writes the content to the journal file in app-private storage, replacing any existing file. It
 * returns true on success, and any exception is logged at debug level and returns false.
 */
package app.sdk.tasks

import android.content.Context
import app.ui.CacheJournal
import com.hyprmx.android.sdk.utility.HyprMXLog

internal class WriteCacheJournalAction(
    private val journal: CacheJournal,
    private val context: Context,
    private val content: String
) {
    operator fun invoke(): Boolean {
        try {
            context.openFileOutput(
                journal.journalName,
                Context.MODE_PRIVATE
            ).use { outputStream ->
                outputStream.write(content.toByteArray())
                // Returning from inside use still closes the stream first.
                return true
            }
        } catch (e: Exception) {
            HyprMXLog.d("Exception writing cache journal to disk")
        }

        return false
    }
}
