package tracking

import com.hyprmx.android.sdk.analytics.AdClosedAction
import com.hyprmx.android.sdk.analytics.AdProgressState

/** Tells the core JS how far a shown ad has got. */
interface AdProgressTracking {
    suspend fun updateAdClosedAction(adClosedAction: AdClosedAction)
    suspend fun updateAdProgressState(adProgressState: AdProgressState)
    suspend fun startAdProgressTracking(viewingId: String)
}
