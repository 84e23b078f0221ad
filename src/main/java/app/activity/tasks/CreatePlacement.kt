package app.activity.tasks

import com.hyprmx.android.sdk.placement.PlacementType
import placement.controller.PlacementImpl

/** A placement the server did not name: invalid, so it answers the app without JS. */
fun createPlacement(placementName: String): PlacementImpl = PlacementImpl(
    object : PlacementImpl.PlacementDelegate {
        override fun loadPlacement(placementName: String) {}
        override fun showPlacement(placementName: String) {}
    },
    PlacementType.INVALID,
    placementName
)
