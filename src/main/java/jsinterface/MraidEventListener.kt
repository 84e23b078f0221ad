package jsinterface

/**
 * The calls an MRAID ad page makes on the "AndroidOfferViewerJavascriptInterface" JS interface.
 */
interface MraidEventListener {
    fun pageReady()
    fun setClosable(closable: Boolean)
    fun abort(message: String)
    fun adDidComplete()
    fun payoutComplete()
    fun closeAd()
    fun setTrampoline(trampoline: String)
    fun setRecoveryPostParameters(params: String)
    fun startSeltanex(seltaNexJsonString: String)
    fun presentDialog(presentDialogJsonString: String)
    fun startOMSession(sessionData: String)
    fun endOMSession()
}
