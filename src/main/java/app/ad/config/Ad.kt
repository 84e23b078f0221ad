/*
 * Parses an ad configuration JSON string into an Ad, the read-only, serializable view of one ad's
 * settings. Ad.parse reads the shared fields into a BasicAd, then picks the result by the "type"
 * field. For "mraid" it wraps the BasicAd in an MraidAd with preload settings, for "web_traffic"
 * it wraps it in a WrappedAd with a header and footer, and for any other type it returns the
 * BasicAd itself. Parse failures are logged, reported to the client error controller and returned
 * as Outcome.Failure rather than thrown.
 */
package app.ad.config

import app.activity.tasks.AdWebViewClient.JsonFields
import app.footer.Footer
import app.sdk.tasks.AppUtils
import app.sdk.tasks.ClientErrorType
import app.ui.Outcome
import app.seltanex.SeltaNexHeader
import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import com.hyprmx.android.sdk.utility.HyprMXLog
import com.hyprmx.android.sdk.utility.HyprMXProperties
import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject

interface Ad : Serializable {
    val id: String
    val type: String
    val allowedOrientation: Orientation
    val catalogFrameUrl: String?
    val rewardToken: String?
    val showCloseButton: Boolean
    val offerInitiationTimeout: Int
    val webviewTimeout: Int
    val cancellationDialog: CancellationDialog?
    val userAgent: String?

    companion object Parser {
        // Only id and type are required here; a missing one throws JSONException from getString
        // and ends in a Failure branch. Optional numbers fall back to defaults, so with no
        // offer_initiation_timeout_in_seconds the timeout is 8, and with no webview_timeout it is
        // 1200.
        fun parse(jsonString: String, fsRestrictedCheckEnabled: Boolean, clientErrorController: ClientErrorControllerIf): Outcome<Ad> {
            return try {
                val adConfigJson = JSONObject(jsonString)

                val id = adConfigJson.getString("id")
                JsonFields.getString(adConfigJson, "title")
                JsonFields.getString(adConfigJson, "description")
                val type = adConfigJson.getString("type")
                val url = AppUtils.getValidUrl(adConfigJson, "catalog_frame_url", HyprMXProperties.baseUrl + "/embedded_offers/player", fsRestrictedCheckEnabled, clientErrorController)
                val rewardToken = JsonFields.getString(adConfigJson, "reward_token")
                val showCloseButton = adConfigJson.optBoolean("show_close_button")
                val offerInitiationTimeout = adConfigJson.optInt("offer_initiation_timeout_in_seconds", 8)

                val allowedOrientation = adConfigJson.optString("allowed_orientation", "")
                // With allowed_orientation absent, the empty default string resolves to
                // Orientation.ANY.
                val orientation = Orientation.fromKey(allowedOrientation)

                val webviewTimeout = adConfigJson.optInt("webview_timeout", 1200)

                val cancellationDialogResult = CancellationDialog.Parser.parse(JsonFields.getString(adConfigJson, "cancellation_dialog"))
                // A missing or malformed cancellation_dialog does not fail the ad; it only leaves
                // the dialog null.
                val dialog = if (cancellationDialogResult is Outcome.Success) cancellationDialogResult.value else null

                val userAgent = JsonFields.getString(adConfigJson, "user_agent")
                val basicAd = BasicAd(id, type, url, rewardToken, showCloseButton, offerInitiationTimeout, orientation, webviewTimeout, dialog, userAgent)

                val ad: Ad = when (type) {
                    "mraid" -> {
                        val defaultPreloadPlayerUrl = null
                        val preloadPlayerUrl = AppUtils.getValidUrl(adConfigJson, "preload_player_url", defaultPreloadPlayerUrl, fsRestrictedCheckEnabled, clientErrorController)
                        // The page-ready timeout defaults to the offer initiation timeout. An ad
                        // with offer_initiation_timeout_in_seconds 10 and no
                        // preloaded_mraid_page_ready_timeout gets 10, and one with neither key
                        // gets 8.
                        val preloadedMraidPageReadyTimeout = adConfigJson.optInt("preloaded_mraid_page_ready_timeout", offerInitiationTimeout)
                        MraidAd(basicAd, preloadedMraidPageReadyTimeout, preloadPlayerUrl)
                    }
                    "web_traffic" -> {
                        val skipProscenium = adConfigJson.optBoolean("skip_proscenium")
                        val skipThankYouScreen = adConfigJson.optBoolean("skip_thank_you_screen")
                        val seltaNexHeader = SeltaNexHeader.parse(adConfigJson.optJSONObject("web_traffic_header"))
                        val footer = Footer.PARSER.parse(adConfigJson.optJSONObject("footer"))
                        // The footer takes the header's background colour only when it is enabled,
                        // so a disabled footer keeps the colour it was parsed with.
                        if (footer.enabled) {
                            footer.footerBackgroundColor = seltaNexHeader.backgroundColor
                        }
                        WrappedAd(basicAd, skipProscenium, skipThankYouScreen, seltaNexHeader, footer)
                    }
                    else -> basicAd
                }

                Outcome.Success(ad)
            } catch (jsonException: RuntimeException) {
                // Both catch branches log, send a JSON parsing failure to the client error
                // controller and return a Failure with code 0; they differ only in the message
                // text.
                HyprMXLog.e("Exception was thrown parsing Ad: ", jsonException)
                clientErrorController.sendClientError(ClientErrorType.HYPRErrorTypeJSONParsingFailure, jsonException.message!!, 2)
                Outcome.Failure("Runtime exception thrown while parsing ad", 0, jsonException)
            } catch (jsonException: JSONException) {
                HyprMXLog.e("Exception was thrown parsing Ad: ", jsonException)
                clientErrorController.sendClientError(ClientErrorType.HYPRErrorTypeJSONParsingFailure, jsonException.message!!, 2)
                Outcome.Failure("JSON Exception thrown while parsing ad", 0, jsonException)
            }
        }
    }
}
