package app.ui

import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf

/**
 * A journal file of the cache, in the app's files directory.
 */
interface CacheJournal {
    val journalName: String
    val clientErrorController: ClientErrorControllerIf
}
