package com.hyprmx.android.sdk.analytics

/** How an ad was closed, as sent to JS (HYPRPresentationController.updateAdClosedAction). */
enum class AdClosedAction(val value: String) {
    UNKNOWN("unknown"),
}
