package consent

import com.hyprmx.android.sdk.consent.ConsentStatus
import kotlinx.coroutines.CoroutineScope

/** Gives the user's consent to the core JS, at start and on each change. */
interface EventTracker : CoroutineScope {
    fun getConsentStatus(): Int
    suspend fun initializeConsent()
    fun setConsentStatus(consentStatus: ConsentStatus)
}
