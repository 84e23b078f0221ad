/*
 * Holds one tracking event's URL, event name and offset, and turns a JSON array of such entries
 * into a list.
 */
package app.ads.vast.model

import org.json.JSONArray
import org.json.JSONException

class Tracking(
  val url: String = "",
  val event: String = "",
  val offset: Long = 0L
) {
  companion object TrackingParser {
    @Throws(JSONException::class)
    fun parseList(jsonArray: JSONArray?): List<Tracking> {
      val trackings = mutableListOf<Tracking>()
      // A null array yields an empty list, and missing keys fall back to empty strings or 0, but a
      // non-object element makes getJSONObject throw JSONException.
      if (jsonArray != null) {
        for (i in 0 until jsonArray.length()) {
          val item = jsonArray.getJSONObject(i)
          val value = item.optString("value")
          val event = item.optString("event")
          val offset = item.optLong("offset")
          trackings.add(Tracking(value, event, offset))
        }
      }
      return trackings
    }
  }
}
