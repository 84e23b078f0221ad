package events

/** Tells an ad's web view how its presentation changed. */
interface WebViewEventController {
    fun sendAdClosed()
    fun sendSharingClosed()
    fun sendSharingPresented()
}
