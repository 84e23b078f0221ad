/*
 * Forwards an ad's lifecycle to a JavaScript controller by building call strings and evaluating
 * them on a shared session. startAdProgressTracking has to run first, because it stores the
 * viewing id and progress updates are dropped while none is set. Once a closed action is reported,
 * the adFinished flag blocks any later progress or close calls on this instance.
 */
package app.analytics

import app.core.CloseableSession
import com.hyprmx.android.sdk.analytics.AdClosedAction
import com.hyprmx.android.sdk.analytics.AdProgressState
import com.hyprmx.android.sdk.utility.HyprMXLog
import tracking.AdProgressTracking

class AdProgressTracker(
    private val jsEngine: CloseableSession,
    private val distributorId: String,
    private val userId: String,
    private val offerType: String,
    private val jsName: String = "HYPRPresentationController"
) : AdProgressTracking {

    private var viewingId: String? = null
    /**
     * Set on the first close call even when no viewing id exists, so a second close is only logged
     * and sends nothing.
     */
    private var adFinished = false

    override suspend fun updateAdClosedAction(adClosedAction: AdClosedAction) {
        HyprMXLog.d("updateAdClosedAction - ${adClosedAction.value}")
        if (adFinished) {
            HyprMXLog.e("Ad closed tracking already sent for viewing id: $viewingId")
            return
        }
        adFinished = true
        viewingId?.let { currentViewingId ->
            jsEngine.evaluate(
                "$jsName.updateAdClosedAction('${adClosedAction.value}', '$currentViewingId')"
            )
        }
    }

    override suspend fun updateAdProgressState(adProgressState: AdProgressState) {
        if (adFinished) {
            HyprMXLog.d("Ad progress state change ($adProgressState) received after ad finished. Ignoring.")
            return
        }
        // The local copy lets the null check smart-cast, since the field is a mutable var.
        val currentViewingId = viewingId
        if (currentViewingId == null) {
            HyprMXLog.d("Ignore updateAdProgressState - ${adProgressState.value}")
        } else {
            HyprMXLog.d("updateAdProgressState - ${adProgressState.value}")
            jsEngine.evaluate(
                "$jsName.updateAdProgressState('${adProgressState.value}', '$currentViewingId')"
            )
        }
    }

    override suspend fun startAdProgressTracking(viewingId: String) {
        HyprMXLog.d("startAdProgressTracking - $offerType - $viewingId")
        // Stored before the JS call so progress updates can use it; calling again replaces the id
        // but does not clear adFinished.
        this.viewingId = viewingId
        // Fields go into a single-quoted JS object literal that is passed straight into the start
        // call.
        val eventData = """
      { 'viewingID': '$viewingId',
        'distributorID': '$distributorId',
        'userID': '$userId', 
        'offerType':'$offerType' } 
      """.trimIndent()
        jsEngine.evaluate("$jsName.startAdProgressTracking($eventData)")
    }
}
