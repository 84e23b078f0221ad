package events

/** Sends ad events to the server. */
interface EventController {
    fun sendProgressEvent(viewingToken: String, viewingId: String, progress: String)
}
