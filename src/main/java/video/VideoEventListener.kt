package video

/** The events of a VAST video's playback; progress is in whole seconds. */
interface VideoEventListener {
    fun onProgress(latestProgressSeconds: Long)
    fun onClose()
    fun onImpression()
    fun onSkip()
    fun onPause()
    fun onResume()
    fun onComplete()
    fun onError()
    fun onNotViewable()
    fun onViewable()
    fun onStart()
    fun onMidpoint()
    fun onThirdQuartile()
    fun onFirstQuartile()
    fun onCreativeView()
}
