/*
 * Builds the no-ad message and user info form from JSON. Null input, a missing section or
 * malformed JSON each fall back to that component's default.
 */
package app.ad.config

import com.hyprmx.android.sdk.utility.HyprMXLog
import org.json.JSONException
import org.json.JSONObject

class UiComponents(noAd: NotAvailableMessage, userInfoForm: UserInfoForm) {
    val noAd: NotAvailableMessage
    val userInfoForm: UserInfoForm

    class UiComponentsParser {
        fun parse(uiComponents: String?): UiComponents {
            // Only null takes this shortcut; an empty string reaches JSONObject and ends in the
            // catch block.
            if (uiComponents == null) return UiComponents(NotAvailableMessage.Parser.createDefault(), UserInfoForm.PARSER.createDefault())

            return try {
                val rootObject = JSONObject(uiComponents)
                // Each section is optional and parsed on its own, so a present user_info_form with
                // no no_ad section still keeps the parsed form.
                val userInfoForm = if (rootObject.has("user_info_form")) {
                    val userInfoFormObject = rootObject.getJSONObject("user_info_form")
                    UserInfoForm.PARSER.parse(userInfoFormObject)
                } else UserInfoForm.PARSER.createDefault()
                val noAd = if (rootObject.has("no_ad")) {
                    val noAdObject = rootObject.getJSONObject("no_ad")
                    NotAvailableMessage.Parser.parse(noAdObject)
                } else NotAvailableMessage.Parser.createDefault()
                UiComponents(noAd, userInfoForm)
            } catch (e: JSONException) {
                HyprMXLog.e("Exception parsing UI Components")
                val noAd = NotAvailableMessage.Parser.createDefault()
                val userInfoForm = UserInfoForm.PARSER.createDefault()
                UiComponents(noAd, userInfoForm)
            }
        }
    }

    companion object {
        val PARSER = UiComponentsParser()
    }

    init {
        this.noAd = noAd
        this.userInfoForm = userInfoForm
    }
}
