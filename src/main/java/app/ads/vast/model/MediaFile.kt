/*
 * Built from a parsed MediaFile entry's value and type, defaulting to empty strings.
 */
package app.ads.vast.model

class MediaFile(
  url: String = "",
  type: String = ""
) {
  companion object Parser
}
