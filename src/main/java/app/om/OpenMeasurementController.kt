/*
 * Keeps an Open Measurement ad session handle and a downloaded JS library, running its coroutines
 * on the main dispatcher under one job. Both session methods assert the main thread and skip the
 * session call when no session is set.
 */
package app.om

import android.view.View
import app.adsession.AdSessionHandle
import app.adsession.SessionController
import omsdk.ObstructionPurpose
import omsdk.OmPartner
import com.hyprmx.android.sdk.assert_.ThreadAssert
import com.hyprmx.android.sdk.network.NetworkController
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

class OpenMeasurementController(
    private val partner: OmPartner?,
    val networkController: NetworkController,
    private val threadAssert: ThreadAssert
) : CoroutineScope, SessionController {

    /**
     * Parent job for coroutines launched in this scope, such as the library download.
     */
    private val job = Job()

    var session: AdSessionHandle? = null
    var jsLibrary: String? = null

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    companion object {}

    override fun endSession() {
        threadAssert.runningOnMainThread()
        session?.close()
        // Clearing the handle makes later obstruction calls no-ops until a new session is
        // assigned.
        session = null
    }

    override fun addFriendlyObstruction(
        friendlyObstruction: View,
        purpose: ObstructionPurpose,
        description: String?
    ) {
        threadAssert.runningOnMainThread()
        try {
            session?.addFriendlyObstruction(friendlyObstruction, purpose, description)
        } catch (e: IllegalArgumentException) {
            HyprMXLog.e("Error registering obstruction with error msg - ${e.localizedMessage}")
        }
    }
}
