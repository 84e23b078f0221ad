package activity

/** What an ad screen reports back when the user leaves it. */
interface ActivityResultListener {
    fun onAdDismissed(dismissed: Boolean)
    fun onAdRewarded()
    fun requiredInfoPresentationCancelled()
    fun requiredInfoPresentationCompletedWithParams(requiredInfoParams: String)
}
