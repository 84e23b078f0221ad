/*
 * Sets the controller's closing flag first, then closes its ad with an UNKNOWN close action, so
 * the close sees the flag.
 */
package app.activity.tasks

import com.hyprmx.android.sdk.activity.HyprMXVastViewController
import com.hyprmx.android.sdk.analytics.AdClosedAction
import kotlinx.coroutines.CoroutineScope

class ThankYouUrlLoadTask(
    private val controller: HyprMXVastViewController
) {
    suspend fun run(scope: CoroutineScope) {
        controller.setClosing(true)
        controller.closeAd(AdClosedAction.UNKNOWN)
    }
}
