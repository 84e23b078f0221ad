package com.hyprmx.android.sdk.placement

import com.hyprmx.android.sdk.core.HyprMXErrors

/** An ad placement, as the app gets it from the library. */
interface Placement {
    var type: PlacementType
    val name: String?
    val isAdAvailable: Boolean
    fun loadAd()
    fun showAd()
    fun setPlacementListener(placementListener: PlacementListener?): Placement
}

/** What the app hears about a placement's ads. */
interface PlacementListener {
    fun onAdStarted(placement: Placement)
    fun onAdClosed(placement: Placement, finished: Boolean)
    fun onAdDisplayError(placement: Placement, hyprMXError: HyprMXErrors)
    fun onAdAvailable(placement: Placement)
    fun onAdNotAvailable(placement: Placement)
    fun onAdExpired(placement: Placement)
}

/** A [PlacementListener] that also hears of rewards. */
interface RewardedPlacementListener : PlacementListener {
    fun onAdRewarded(placement: Placement, rewardName: String, rewardValue: Int)
}

enum class PlacementType {
    INVALID, INTERSTITIAL, REWARDED;

    companion object {
        /** The type the server names, case aside; INVALID for any other name. */
        fun fromString(type: String): PlacementType = values().firstOrNull { it.name.equals(type, true) } ?: INVALID
    }
}
