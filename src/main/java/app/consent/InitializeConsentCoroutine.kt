package app.consent

import consent.ConsentController
import kotlinx.coroutines.CoroutineScope

/**
 * A suspending block which initializes the consent controller in the [consent.ConsentController]'s JS engine
 * @property [controller]: the [consent.ConsentController] whose JS engine will be initialized
 */
class InitializeConsentCoroutine(private val controller: ConsentController) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Declares the global that SetConsentCoroutine calls into, so this must run first in the
        // same engine.
        controller.jsEngine.evaluate("const HYPRConsentController = new ConsentController();")
    }
}
