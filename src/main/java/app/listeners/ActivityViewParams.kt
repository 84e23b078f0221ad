/*
 * Carries the inputs an ad presenter needs (result listener, image cache, platform data, preloaded
 * parameters, UI components and a requirement list) as public fields, exposed as an AdPresenter.
 */
package app.listeners

import activity.ActivityResultListener
import app.ad.config.Requirement
import app.ad.config.UiComponents
import app.model.params.AdParameterCollector
import app.ui.ImageCache
import platform.PlatformData

class ActivityViewParams(
    @JvmField val activityResultListener: ActivityResultListener,
    @JvmField val imageCacheManager: ImageCache,
    @JvmField val platformData: PlatformData,
    @JvmField val preloadedVastData: AdParameterCollector,
    @JvmField val uiComponents: UiComponents,
    @JvmField val requiredInformation: List<Requirement>
) : AdPresenter
