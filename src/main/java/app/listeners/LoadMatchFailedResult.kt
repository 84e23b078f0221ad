/*
 * Holds the result listener and UI components that go with a no-offers activity.
 */
package app.listeners

import com.hyprmx.android.sdk.activity.HyprMXNoOffersActivity
import app.ad.config.UiComponents
import activity.ActivityResultListener

class LoadMatchFailedResult(
    activity: HyprMXNoOffersActivity,
    val activityResultListener: ActivityResultListener,
    val uiComponents: UiComponents
)
