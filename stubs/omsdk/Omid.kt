// Stand-in for the Open Measurement SDK (IAB), which no registry serves: only its activation, the
// partner that names the integration, and the purposes of friendly obstructions, as the library uses them.
package omsdk

import android.content.Context

object Omid {
    var isActive = false
        private set

    /** Activates measurement for the app. */
    fun activate(context: Context) {
        isActive = true
    }
}

/** The integration partner, by name and version. */
class OmPartner(val name: String, val version: String) {
    init {
        require(name.isNotBlank()) { "Name is null or empty" }
        require(version.isNotBlank()) { "Version is null or empty" }
    }
}

/** Why a view covers the ad. */
enum class ObstructionPurpose { VIDEO_CONTROLS, CLOSE_AD, NOT_VISIBLE, OTHER }
