/*
 * Holds the text and styling for a header: colours as strings, HTML-marked button and title texts,
 * minimum button sizes, a minimum header height and an optional spinner tint. The companion's
 * parse builds an instance from a JSON object, or returns a fixed default instance when the JSON
 * is null. equals, hashCode and toString each cover all seventeen constructor properties. The
 * class implements Serializable, so an instance can be stored in a Bundle or Intent as a whole.
 */
package app.seltanex

import app.activity.tasks.AdWebViewClient.JsonFields
import app.text.JsStringBuilder
import app.util.LogStringBuilder
import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject

/**
 * All properties are read-only and set once by the constructor; spinnerColor is the only one that
 * may be null.
 */
class SeltaNexHeader(
    val backgroundColor: String,
    val titleText: String,
    val nextButtonText: String,
    val finishButtonText: String,
    val countDownText: String,
    val finishButtonMinWidth: Int,
    val finishButtonMinHeight: Int,
    val nextButtonMinWidth: Int,
    val nextButtonMinHeight: Int,
    val nextButtonColor: String,
    val finishButtonColor: String,
    val pageIndicatorColor: String,
    val pageIndicatorSelectedColor: String,
    val minimumHeaderHeight: Int,
    val closeButtonColor: String,
    val chevronColor: String,
    val spinnerColor: String?
) : Serializable {

    /**
     * Returns true at once for the same instance, then compares every property pairwise; == on the
     * nullable spinnerColor treats two nulls as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        return other is SeltaNexHeader && this.backgroundColor == other.backgroundColor && this.titleText == other.titleText && this.nextButtonText == other.nextButtonText && this.finishButtonText == other.finishButtonText && this.countDownText == other.countDownText && this.finishButtonMinWidth == other.finishButtonMinWidth && this.finishButtonMinHeight == other.finishButtonMinHeight && this.nextButtonMinWidth == other.nextButtonMinWidth && this.nextButtonMinHeight == other.nextButtonMinHeight && this.nextButtonColor == other.nextButtonColor && this.finishButtonColor == other.finishButtonColor && this.pageIndicatorColor == other.pageIndicatorColor && this.pageIndicatorSelectedColor == other.pageIndicatorSelectedColor && this.minimumHeaderHeight == other.minimumHeaderHeight && this.closeButtonColor == other.closeButtonColor && this.chevronColor == other.chevronColor && this.spinnerColor == other.spinnerColor
    }

    /**
     * Folds the properties in declaration order, multiplying by 31 at each step; Int properties
     * are added as they are and a null spinnerColor adds 0. The fields match those used in equals,
     * so equal headers always hash alike.
     */
    override fun hashCode(): Int {
        return (((((((((((((((this.backgroundColor.hashCode() * 31 + this.titleText.hashCode()) * 31 + this.nextButtonText.hashCode()) * 31 + this.finishButtonText.hashCode()) * 31 + this.countDownText.hashCode()) * 31 + this.finishButtonMinWidth) * 31 + this.finishButtonMinHeight) * 31 + this.nextButtonMinWidth) * 31 + this.nextButtonMinHeight) * 31 + this.nextButtonColor.hashCode()) * 31 + this.finishButtonColor.hashCode()) * 31 + this.pageIndicatorColor.hashCode()) * 31 + this.pageIndicatorSelectedColor.hashCode()) * 31 + this.minimumHeaderHeight) * 31 + this.closeButtonColor.hashCode()) * 31 + this.chevronColor.hashCode()) * 31 + (this.spinnerColor?.hashCode() ?: 0)
    }

    /**
     * Builds the same text shape a data class would print, such as
     * "SeltaNexHeader(backgroundColor=D9D9D9, ...)". spinnerColor and the closing ")" are not
     * appended in the chain; they are passed to JsStringBuilder.finish together with the builder.
     */
    override fun toString(): String {
        return JsStringBuilder.finish(LogStringBuilder.start("SeltaNexHeader(backgroundColor=").append(this.backgroundColor).append(", titleText=").append(this.titleText).append(", nextButtonText=").append(this.nextButtonText).append(", finishButtonText=").append(this.finishButtonText).append(", countDownText=").append(this.countDownText).append(", finishButtonMinWidth=").append(this.finishButtonMinWidth).append(", finishButtonMinHeight=").append(this.finishButtonMinHeight).append(", nextButtonMinWidth=").append(this.nextButtonMinWidth).append(", nextButtonMinHeight=").append(this.nextButtonMinHeight).append(", nextButtonColor=").append(this.nextButtonColor).append(", finishButtonColor=").append(this.finishButtonColor).append(", pageIndicatorColor=").append(this.pageIndicatorColor).append(", pageIndicatorSelectedColor=").append(this.pageIndicatorSelectedColor).append(", minimumHeaderHeight=").append(this.minimumHeaderHeight).append(", closeButtonColor=").append(this.closeButtonColor).append(", chevronColor=").append(this.chevronColor).append(", spinnerColor="), this.spinnerColor, ")")
    }

    companion object {
        @Throws(JSONException::class)
        fun parse(headerJSON: JSONObject?): SeltaNexHeader = if (headerJSON != null) {
            val bgColor = headerJSON.getString("header_background_color")
            val titleText = headerJSON.getString("title_text")
            val nextButtonText = headerJSON.getString("next_button_text")
            val finishButtonText = headerJSON.getString("finish_button_text")
            val countDownText = headerJSON.getString("countdown_text")
            // Each minimum size is a nested object such as {"width":60,"height":20}; the nested
            // object is looked up once for each dimension.
            val finishButtonMinWidth = headerJSON.getJSONObject("finish_button_minimum_size").getInt("width")
            val finishButtonMinHeight = headerJSON.getJSONObject("finish_button_minimum_size").getInt("height")
            val nextButtonMinWidth = headerJSON.getJSONObject("next_button_minimum_size").getInt("width")
            val nextButtonMinHeight = headerJSON.getJSONObject("next_button_minimum_size").getInt("height")
            val nextButtonColor = headerJSON.getString("next_button_color")
            val finishButtonColor = headerJSON.getString("finish_button_color")
            val pageIndicatorColor = headerJSON.getString("page_indicator_color")
            val pageIndicatorSelectedColor = headerJSON.getString("page_indicator_color_selected")
            val minimumHeaderHeight = headerJSON.getInt("minimum_header_height")
            val closeButtonColor = headerJSON.getString("close_button_color")
            val chevronColor = headerJSON.getString("chevron_color")
            // Read through JsonFields.getString rather than headerJSON.getString, and stored in
            // the one nullable property.
            val spinnerColor = JsonFields.getString(headerJSON, "spinner_tint_color")
            SeltaNexHeader(
                bgColor,
                titleText,
                nextButtonText,
                finishButtonText,
                countDownText,
                finishButtonMinWidth,
                finishButtonMinHeight,
                nextButtonMinWidth,
                nextButtonMinHeight,
                nextButtonColor,
                finishButtonColor,
                pageIndicatorColor,
                pageIndicatorSelectedColor,
                minimumHeaderHeight,
                closeButtonColor,
                chevronColor,
                spinnerColor
            )
        } else {
            // Default header when no JSON is given
            SeltaNexHeader(
                "D9D9D9",
                "<font color='#3a3a3a'>Some websites</font>",
                "<font color='#ffffff'>Next</font>",
                "<font color='#ffffff'>Finish</font>",
                "<font color='#5D5D5D'><b>%s</b></font>",
                60,
                20,
                60,
                20,
                "527FBD",
                "527FBD",
                "AAAAAA",
                "527FBD",
                55,
                "5D5D5D",
                "ffffff",
                "737373"
            )
        }
    }
}
