/*
 * Runs page-ready timeouts on the main dispatcher: each start launches a coroutine that waits the
 * given milliseconds and then calls the listener, and cancel stops every pending timer. The timers
 * live under a supervisor job made a child of the given scope's job.
 */
package app.activity.tasks

import app.listeners.PageReadyTimeoutListener
import app.listeners.PageReadyTimer
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal class DefaultPageReadyTimer(
    scope: CoroutineScope,
    parentJob: Job? = scope.coroutineContext[Job],
    private val job: Job = SupervisorJob(parentJob)
) : PageReadyTimer, CoroutineScope by CoroutineScope(job + Dispatchers.Main + CoroutineName("PageReadyTimer")) {

    /**
     * Earlier timers are not cancelled here, so two starts without a cancel let both fire.
     */
    override fun startPageReadyTimer(timeout: Long, pageReadyTimeoutListener: PageReadyTimeoutListener) {
        launch {
            delay(timeout)
            if (isActive) {
                pageReadyTimeoutListener.onPageReadyTimeout()
            }
        }
    }

    override fun cancelPageReadyTimer() {
        // Only the children are cancelled, so the job stays active and later starts still work.
        job.cancelChildren()
    }
}
