package app.consent

import com.hyprmx.android.sdk.consent.ConsentStatus
import consent.ConsentController
import kotlinx.coroutines.CoroutineScope

/**
 * A suspending block which passes the consent to the [consent.ConsentController]'s JS engine
 * @property [controller]: the [consent.ConsentController] whose consent is being set
 * @property [status]: the [ConsentStatus] to set
 */
class SetConsentCoroutine(private val controller: ConsentController, private val status: ConsentStatus) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // status.consent is written straight into the script, so it must render as a valid JS
        // argument. HYPRConsentController must already exist in this engine.
        controller.jsEngine.evaluate("HYPRConsentController.consentStatusChanged(${status.consent})")
    }
}
