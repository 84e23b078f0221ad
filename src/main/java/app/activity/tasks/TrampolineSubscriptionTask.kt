/*
 * Passes each load result from the controller's channel back to it in order, suspending until the
 * channel closes.
 */
package app.activity.tasks

import com.hyprmx.android.sdk.activity.HyprMXSeltaNexViewController
import kotlinx.coroutines.channels.consumeEach

class TrampolineSubscriptionTask(
    private val controller: HyprMXSeltaNexViewController
) {
    suspend fun run() {
        controller.loadResults.consumeEach { loadResult ->
            controller.handleLoadResult(loadResult)
        }
    }
}
