/*
 * Runs one step: asks the view controller to close its ad and reports the close action as UNKNOWN.
 */
package app.activity.tasks

import com.hyprmx.android.sdk.activity.HyprMXSeltaNexViewController
import com.hyprmx.android.sdk.analytics.AdClosedAction
import kotlinx.coroutines.CoroutineScope

class SeltaNexAdClosedTask(
    private val controller: HyprMXSeltaNexViewController
) {
    suspend fun run(scope: CoroutineScope) {
        controller.closeAd(AdClosedAction.UNKNOWN)
    }
}
