/*
 * Holds the placements built from a JSON string and a delegate. It returns placements by name, and
 * it takes the core JS's load, clear, expiry and result calls, each of which names a placement.
 */
package controllers

import com.hyprmx.android.sdk.placement.Placement
import placement.controller.PlacementImpl

/** Holds the placements and answers the core JS's placement calls. */
interface PlacementController {
    var placements: Set<PlacementImpl>
    fun initializePlacements(placementsJsonString: String, placementDelegator: PlacementImpl.PlacementDelegate)
    fun getPlacement(placementName: String): Placement
    fun loadAd(placementName: String)
    fun onAdCleared(placementName: String)
    fun onAdExpired(placementName: String)
    fun onLoadAdFailure(placementName: String, error: String)
    fun onLoadAdSuccess(placementName: String, isAvailable: Boolean)
}
