package app.ui

import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf

/**
 * Keeps the journal name and error controller as private state.
 */
class JournalConfig(
    private val _journalName: String,
    private val clientErrorController: ClientErrorControllerIf
) : CacheJournal
