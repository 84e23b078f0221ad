package placement

import com.hyprmx.android.sdk.placement.Placement
import com.hyprmx.android.sdk.placement.PlacementListener

/**
 * Validation hook for a [PlacementListener] and the last [Placement] presented to it.
 * It currently performs no checks.
 */
fun validatePlacement(listener: PlacementListener?, placement: Placement) {
}
