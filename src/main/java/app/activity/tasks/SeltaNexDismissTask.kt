/*
 * Sets the controller's dismissing flag first, then closes its ad with an UNKNOWN close action, so
 * the close sees the flag.
 */
package app.activity.tasks

import com.hyprmx.android.sdk.activity.HyprMXSeltaNexViewController
import com.hyprmx.android.sdk.analytics.AdClosedAction
import kotlinx.coroutines.CoroutineScope

class SeltaNexDismissTask(
    private val controller: HyprMXSeltaNexViewController
) {
    suspend fun run(scope: CoroutineScope) {
        controller.setDismissing(true)
        controller.closeAd(AdClosedAction.UNKNOWN)
    }
}
