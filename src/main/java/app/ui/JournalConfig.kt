/*
 * Holds a journal name and an error controller to satisfy CacheJournal.
 */
package app.ui

import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf

class JournalConfig(
    override val journalName: String,
    override val clientErrorController: ClientErrorControllerIf
) : CacheJournal
