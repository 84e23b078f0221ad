package com.hyprmx.android.sdk.core

/** The initialization state of the library. */
enum class HyprMXState {
    NOT_INITIALIZED,
    INITIALIZING,
    INITIALIZATION_COMPLETE,
    INITIALIZATION_FAILED,
}
