/*
 * Represents one ad placement whose load and show requests are forwarded by name to a delegate,
 * while the controller sets its availability flag. A placement of type INVALID never reaches the
 * delegate and instead reports to its listener directly.
 */
package placement.controller

import com.hyprmx.android.sdk.core.HyprMXErrors
import com.hyprmx.android.sdk.placement.Placement
import com.hyprmx.android.sdk.placement.PlacementListener
import com.hyprmx.android.sdk.placement.PlacementType
import com.hyprmx.android.sdk.utility.HyprMXLog

/**
 * Implementation of [Placement] interface.
 */
class PlacementImpl(
    var placementDelegate: PlacementDelegate,
    override var type: PlacementType,
    override val name: String?,
    /** The server's id of the placement; a preloaded MRAID page is kept under it. */
    val id: Long = 0L
) :
    Placement {

    /**
     * Placement listener.
     */
    var listener: PlacementListener? = null

    /**
     * Ad availabilty.
     */
    @Volatile
    var adAvailable: Boolean = false

    /**
     * Reads the volatile flag, so a value written on the main thread is visible to callers on
     * other threads.
     */
    override val isAdAvailable: Boolean
        get() = adAvailable

    override fun loadAd() {
        if (type == PlacementType.INVALID) {
            HyprMXLog.e("loadAd was called on an invalid placement!")
            listener?.onAdNotAvailable(this)
        } else {
            // Throws if name is null, so every non-invalid placement needs a name.
            placementDelegate.loadPlacement(name!!)
        }
    }

    override fun showAd() {
        if (type == PlacementType.INVALID) {
            HyprMXLog.e("showAd called on an invalid placement!")
            // this emulates all of the steps for delegating placements
            listener?.onAdStarted(this)
            // Started, then display error, then closed gives listeners the same sequence a failed
            // show produces, so they need no special case.
            listener?.onAdDisplayError(this, HyprMXErrors.PLACEMENT_DOES_NOT_EXIST)
            listener?.onAdClosed(this, false)
        } else {
            placementDelegate.showPlacement(name!!)
        }
    }

    /**
     * Returns itself so the call can be chained after getPlacement.
     */
    override fun setPlacementListener(placementListener: PlacementListener?): Placement {
        this.listener = placementListener
        return this
    }

    /**
     * Requests are keyed by name; the controller replaces this delegate each time placements are
     * re-initialized.
     */
    interface PlacementDelegate {
        fun loadPlacement(placementName: String)
        fun showPlacement(placementName: String)
    }
}
