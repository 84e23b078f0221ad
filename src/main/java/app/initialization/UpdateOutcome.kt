/*
 * Result of an update attempt: no change, failure, or the replacing controller.
 */
package app.initialization

import app.cache.init.HyprMXController

sealed class UpdateOutcome {
    object Unchanged : UpdateOutcome()
    object Failed : UpdateOutcome()
    class Updated(val hyprMXController: HyprMXController) : UpdateOutcome()
}
