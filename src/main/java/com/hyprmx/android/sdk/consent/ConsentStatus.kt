package com.hyprmx.android.sdk.consent

/** The user's consent, as the app gives it; JS reads [consent]. */
enum class ConsentStatus(val consent: Int) {
    CONSENT_STATUS_UNKNOWN(0),
    CONSENT_GIVEN(1),
    CONSENT_DECLINED(2),
}
