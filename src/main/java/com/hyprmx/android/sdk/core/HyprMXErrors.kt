package com.hyprmx.android.sdk.core

/** Errors given to a placement listener. */
enum class HyprMXErrors {
    DISPLAY_ERROR,
    PLACEMENT_DOES_NOT_EXIST,
}
