package app.listeners

/** Starts and cancels the timer that reports a page that did not become ready in time. */
interface PageReadyTimer {
    fun startPageReadyTimer(timeout: Long, pageReadyTimeoutListener: PageReadyTimeoutListener)

    fun cancelPageReadyTimer()
}
