/*
 * Deletes the journal's named file from the app's files directory and returns whether the deletion
 * succeeded.
 */
package app.sdk.tasks

import android.content.Context
import app.ui.CacheJournal
import java.io.File

internal class DeleteCacheJournalAction(
    private val journal: CacheJournal,
    private val context: Context
) {
    operator fun invoke(): Boolean {
        return File(context.filesDir, journal.journalName).delete()
    }
}
