package consent

import android.webkit.JavascriptInterface
import app.consent.InitializeConsentCoroutine
import app.consent.SetConsentCoroutine
import app.core.CloseableSession
import app.core.JsBridge
import com.hyprmx.android.sdk.consent.ConsentStatus
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

/**
 * Controller for giving consent status information to the JS SDK in memory
 *
 * @param jsEngine instance of the JS SDK
 * @param givenConsent the consent status to report
 */
class ConsentController(
    internal val jsEngine: CloseableSession,
    givenConsent: ConsentStatus,
    scope: CoroutineScope
) : EventTracker, CoroutineScope by (scope + CoroutineName("ConsentController")) {

    /**
     * Reported to JavaScript as its Int consent value, not the enum.
     */
    private var consentStatus: ConsentStatus = givenConsent

    /**
     * Page JavaScript reaches getConsentStatus under this name; the cast throws if jsEngine is not
     * also a JsBridge.
     */
    init {
        (jsEngine as JsBridge).addJavascriptInterface(this, "HYPRNativeConsentController")
    }

    /**
     * Called by the JS SDK to determine the consent status of a user.
     */
    @JavascriptInterface
    override fun getConsentStatus(): Int = consentStatus.consent

    override suspend fun initializeConsent() = InitializeConsentCoroutine(this)(this)

    /** Keeps the new status for getConsentStatus and tells the core JS of the change. */
    override fun setConsentStatus(consentStatus: ConsentStatus) {
        this.consentStatus = consentStatus
        launch { SetConsentCoroutine(this@ConsentController, consentStatus)(this) }
    }
}
