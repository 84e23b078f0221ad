/*
 * Holds the server endpoints that the core JS sets and posts an ad's progress to the
 * duration-update one. sendProgressEvent reads durationUpdateEndpoint each time it is called, so
 * progress sent before that endpoint is set is logged and dropped. Each progress post runs on a
 * coroutine in the controller's own scope, which is MainScope by default and named
 * EventController, so the call returns before the network answers.
 */
package app.analytics

import app.core.CloseableSession
import app.network.post
import app.sdk.tasks.ClientErrorType
import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import com.hyprmx.android.sdk.assert_.ThreadAssert
import com.hyprmx.android.sdk.model.ParameterCollectorIf
import com.hyprmx.android.sdk.network.NetworkController
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

/** The server endpoints that the core JS sets. */
interface EndpointConfig {
    var completionEndpoint: String?
    var durationUpdateEndpoint: String?
    var sharingEndpoint: String?
    fun reportInvalidEndpoint(endpoint: String)
}

/** Posts an ad's progress to the duration-update endpoint that the core JS set. */
class EventController(
    jsEngine: CloseableSession,
    private val distributorId: String,
    private val userId: String,
    private val baseParameters: ParameterCollectorIf,
    private val clientErrorController: ClientErrorControllerIf,
    private val networkController: NetworkController,
    assert: ThreadAssert,
    scope: CoroutineScope = MainScope(),
) : events.EventController, EndpointConfig, CoroutineScope by scope + CoroutineName("EventController") {

    override var completionEndpoint: String? = null
    override var durationUpdateEndpoint: String? = null
    override var sharingEndpoint: String? = null

    /**
     * The fixed value 4 is passed as the last argument of every invalid-endpoint report.
     */
    override fun reportInvalidEndpoint(endpoint: String) =
        clientErrorController.sendClientError(ClientErrorType.HYPRErrorInvalidEndpoint, "Invalid Endpoint: $endpoint", 4)

    override fun sendProgressEvent(viewingToken: String, viewingId: String, progress: String) {
        // With no endpoint set, the Elvis branch returns the log call's result, so nothing is
        // launched.
        val endpoint = durationUpdateEndpoint ?: return HyprMXLog.d("No duration update endpoint; progress $progress not sent.")
        launch {
            // The body starts from the base parameters and adds the five viewing fields; put
            // replaces any base value under the same key.
            val body = baseParameters.getParameters()
                .put("distributor_id", distributorId).put("user_id", userId)
                .put("viewing_token", viewingToken).put("viewing_id", viewingId).put("progress", progress)
            // Only a failed response code is logged; nothing is retried and the caller learns
            // nothing of the result.
            if (!networkController.post(endpoint, body.toString()).isResponseCodeSuccessful) {
                HyprMXLog.e("Progress event for viewing $viewingId was not accepted.")
            }
        }
    }
}
