package presenter

import com.hyprmx.android.sdk.placement.Placement

/** Gives the presentation side the placement a JS call names. */
interface PresentationDelegator {
    fun getPlacement(placementName: String): Placement
}

/** The presentation side that the core JS talks to. */
interface PresentationListener
