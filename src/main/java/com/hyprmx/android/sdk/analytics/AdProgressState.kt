package com.hyprmx.android.sdk.analytics

/** A step of an ad's progress, as sent to JS (HYPRPresentationController.updateAdProgressState). */
enum class AdProgressState(val value: String)
