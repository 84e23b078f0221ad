/*
 * Read-only holder grouping the services, UI settings and requirement list that a
 * required-information activity works with; each stored value is a val fixed at construction, and
 * the activity argument itself is not stored.
 */
package app.listeners

import com.hyprmx.android.sdk.activity.HyprMXRequiredInformationActivity
import app.ad.config.Requirement
import app.ad.config.UiComponents
import app.model.params.AdParameterCollector
import app.ui.ImageCache
import platform.PlatformData
import activity.ActivityResultListener

class RequiredInformationParams(
    activity: HyprMXRequiredInformationActivity,
    val activityResultListener: ActivityResultListener,
    val imageCacheManager: ImageCache,
    val platformData: PlatformData,
    val preloadedVastData: AdParameterCollector,
    val uiComponents: UiComponents,
    val requiredInformation: List<Requirement>
)
