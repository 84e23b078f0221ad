/*
 * Turns the JSON form of one ad into a VastAd and answers queries about it: click-through and
 * click-tracking URLs, OMID-capable verifications, and whether the ad is skippable. parse reads
 * the required "Ad" object, then fills impressions, the linear part, viewable impressions and
 * verifications in turn, using empty defaults for any absent section. The query methods read only
 * the built object, so they may be called in any order after parse.
 */
package app.ads.vast.model

import app.activity.tasks.AdWebViewClient.JsonFields
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class VastAd(
  val impressions: List<Impression>,
  val linear: Linear,
  val viewableImpressions: List<ViewableImpression>,
  val adVerifications: List<AdVerification>
) {

  /**
   * Returns the first ClickThrough entry with a non-blank URL, or null if none; later ClickThrough
   * entries are ignored.
   */
  fun getClickThroughUrl(): String? {
    return linear.videoClicks.firstOrNull { it.type == "ClickThrough" && it.url.isNotBlank() }?.url
  }

  /**
   * Collects every non-blank ClickTracking URL in list order, keeping duplicates.
   */
  fun getClickTrackingUrls(): List<String> {
    return linear.videoClicks.filter { it.type == "ClickTracking" && it.url.isNotBlank() }.map { it.url }
  }

  // Verifications that carry at least one non-empty, browser-optional OMID script.
  fun getOmidVerifications(): List<AdVerification> {
    // A verification is kept whole, including its non-OMID resources, once any one resource
    // qualifies; the "omid" match is case-sensitive.
    return adVerifications.filter { verification ->
      verification.javascriptResources.any { resource ->
        resource.url.isNotEmpty() && resource.apiFramework == "omid" && resource.browserOptional
      }
    }
  }

  /**
   * A skip offset of 0 means not skippable, and the offset must be strictly below the duration:
   * skipoffset 5 with Duration 30 gives true, while 30 with 30 gives false.
   */
  fun isSkippable(): Boolean = linear.skipOffset != 0L && linear.skipOffset < linear.duration

  companion object Parser {
    @Throws(JSONException::class)
    fun parse(json: JSONObject): VastAd {
      // getJSONObject throws JSONException when "Ad" is missing, so parse fails as a whole instead
      // of returning a partial ad.
      val ad = json.getJSONObject("Ad")

      val impressionsArray: JSONArray? = ad.optJSONArray("Impressions")
      val impressions = mutableListOf<Impression>()
      if (impressionsArray != null) {
        for (i in 0 until impressionsArray.length()) {
          // Each impression must be an object with a "value" key, or getString throws and parse
          // aborts.
          val item = impressionsArray.getJSONObject(i).getString("value")
          impressions.add(Impression(item))
        }
      }

      val linear: Linear
      // opt returns null when Linear is absent, but the cast throws ClassCastException if Linear
      // holds a non-object value.
      val linearObj = ad.opt("Linear") as JSONObject?
      if (linearObj != null) {
        // A missing or non-numeric Duration or skipoffset reads as 0, which makes isSkippable
        // return false.
        val duration = linearObj.optLong("Duration")
        val skipOffset = linearObj.optLong("skipoffset")
        val mediaFileObj = linearObj.opt("MediaFile") as JSONObject?
        val mediaFile: MediaFile
        if (mediaFileObj != null) {
          val value = mediaFileObj.optString("value")
          val type =  mediaFileObj.optString("type")
          val width = mediaFileObj.optLong("width")
          val height = mediaFileObj.optLong("height")
          mediaFile = MediaFile(value, type)
        } else {
          mediaFile = MediaFile()
        }

        val trackingsArray: JSONArray? = linearObj.optJSONArray("Trackings")
        // A missing Trackings array yields an empty list.
        val trackings = Tracking.parseList(trackingsArray)

        val videoClicksArray = linearObj.optJSONArray("VideoClicks")
        val videoClicks = arrayListOf<VideoClick>()
        if (videoClicksArray != null) {
          for (i in 0 until videoClicksArray.length()) {
            val item = videoClicksArray.getJSONObject(i)
            // The click type comes from "name", which the two click getters compare against
            // ClickThrough and ClickTracking.
            val type = item.optString("name")
            val value = item.optString("value")
            videoClicks.add(VideoClick(type, value))
          }
        }

        linear = Linear(duration, skipOffset, mediaFile, trackings, videoClicks)
      } else {
        // With no Linear object, both click getters return nothing and isSkippable is false.
        linear = Linear()
      }

      val viewableImpressionsArray = ad.optJSONArray("ViewableImpression")
      val viewableImpressions = mutableListOf<ViewableImpression>()
      if (viewableImpressionsArray != null) {
        for (i in 0 until viewableImpressionsArray.length()) {
          val item = viewableImpressionsArray.getJSONObject(i)
          // Uses the same name and value layout as video clicks, mapped to type and url.
          val type = item.optString("name")
          val value = item.optString("value")
          viewableImpressions.add(ViewableImpression(type, value))
        }
      }

      val adVerificationsArray: JSONArray? = ad.optJSONArray("AdVerifications")
      val adVerifications = mutableListOf<AdVerification>()
      if (adVerificationsArray != null) {
        for (i in 0 until adVerificationsArray.length()) {
          val item = adVerificationsArray.getJSONObject(i)
          val vendor = item.optString("vendor")
          val jsResourcesArray = item.optJSONArray("JavaScriptResources")
          val jsResources = arrayListOf<JavaScriptResource>()
          if (jsResourcesArray != null) {
            (0 until jsResourcesArray.length()).forEach { j ->
              val jsResourceObj = jsResourcesArray.getJSONObject(j)
              val url = jsResourceObj.optString("value")
              val apiFramework = jsResourceObj.optString("apiFramework")
              // optBoolean gives false when browserOptional is missing, which excludes the
              // resource from getOmidVerifications.
              val browserOptional = jsResourceObj.optBoolean("browserOptional")
              jsResources.add(JavaScriptResource(url, apiFramework, browserOptional))
            }
          }

          val verificationTrackingsArray: JSONArray? = item.optJSONArray("Trackings")
          val verificationTrackings = Tracking.parseList(verificationTrackingsArray)

          // Null when VerificationParameters is absent or not an object; otherwise the value comes
          // from JsonFields.getString on its "value" key.
          val verificationParameters: String? =
            item.optJSONObject("VerificationParameters")?.let { JsonFields.getString(it, "value") }

          adVerifications.add(AdVerification(vendor, jsResources, verificationTrackings, verificationParameters))
        }
      }

      // Every list keeps its source order.
      return VastAd(impressions, linear, viewableImpressions, adVerifications)
    }
  }
}
