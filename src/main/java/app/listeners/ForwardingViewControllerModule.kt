package app.listeners

import activity.ActivityResultListener
import app.ad.config.Requirement
import app.ad.config.UiComponents
import app.core.ExtendedAdContext
import app.model.params.AdParameterCollector
import app.ui.ImageCache
import com.hyprmx.android.sdk.activity.HyprMXBaseViewController
import platform.PlatformData

/**
 * Kotlin delegation routes every other ExtendedAdContext member to viewControllerModule; the two
 * presenter factories below are written out but forward too.
 */
class ForwardingViewControllerModule(@JvmField val viewControllerModule: ExtendedAdContext) :
    AdViewContext, ExtendedAdContext by viewControllerModule {

    /** The view controller */
    @JvmField var viewController: HyprMXBaseViewController? = null

    /**
     * Creates a new presenter by delegating to the wrapped module
     * @param activityResultListener an [ActivityResultListener] interface
     * @param uiComponents a [UiComponents] interface
     * @return the created [Presenter]
     */
    override fun createPresenter(
        activityResultListener: ActivityResultListener,
        uiComponents: UiComponents
    ): Presenter {
        // The wrapped module builds the result, so this wrapper adds only the viewController
        // field.
        return viewControllerModule.createPresenter(activityResultListener, uiComponents)
    }

    /**
     * Creates a new adPresenter instance given the module
     * @param activityResultListener an [ActivityResultListener] interface
     * @param imageCacheManager an [ImageCache] interface
     * @param platformData an [PlatformData] interface
     * @param preloadedVastData an [AdParameterCollector] interface
     * @param uiComponents a [UiComponents] interface
     * @param requiredInformation a list of [Requirement]
     * @return a created [AdPresenter]
     */
    override fun createAdPresenter(
        activityResultListener: ActivityResultListener,
        imageCacheManager: ImageCache,
        platformData: PlatformData,
        preloadedVastData: AdParameterCollector,
        uiComponents: UiComponents,
        requiredInformation: List<Requirement>
    ): AdPresenter {
        // Arguments pass in unchanged order, so the wrapped module sees exactly what the caller
        // gave.
        return viewControllerModule.createAdPresenter(
            activityResultListener,
            imageCacheManager,
            platformData,
            preloadedVastData,
            uiComponents,
            requiredInformation
        )
    }
}
