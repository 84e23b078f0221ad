package app.adsession

import android.view.View
import omsdk.ObstructionPurpose

/** An open measurement session of one ad. */
interface AdSessionHandle {
    fun close()
    fun addFriendlyObstruction(view: View, purpose: ObstructionPurpose, description: String?)
}

/** Ends an ad's measurement session and registers views that cover the ad. */
interface SessionController {
    fun endSession()
    fun addFriendlyObstruction(friendlyObstruction: View, purpose: ObstructionPurpose, description: String?)
}

/** An ad's message bus; none is set by the library. */
interface MessageBus
