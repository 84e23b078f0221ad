/*
 * Hands a cached VAST offer and its directive to HYPRPreloadController, so PreloadInitializer must
 * have run first.
 */
package app.preload

import org.json.JSONObject

internal class VastOfferSender(
    private val controller: PreloadController,
    private val offer: JSONObject,
    private val directive: String
) {
    suspend fun run() {
        // The offer's JSON text and the directive string are inserted unquoted, so each must
        // already be a valid JavaScript expression.
        controller.jsEngine.evaluate(
            "HYPRPreloadController.cachedVastOfferWithDirective($offer, $directive)"
        )
    }
}
