package app.listeners

/** Told when a page did not become ready before its timer ran out. */
interface PageReadyTimeoutListener {
    fun onPageReadyTimeout()
}
