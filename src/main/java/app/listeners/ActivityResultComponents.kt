/*
 * Bundles an activity result listener and UI components as a Presenter.
 */
package app.listeners

import activity.ActivityResultListener
import app.ad.config.UiComponents

class ActivityResultComponents(
    @JvmField val activityResultListener: ActivityResultListener,
    @JvmField val uiComponents: UiComponents
) : Presenter
