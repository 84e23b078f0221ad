/*
 * One click entry from a linear ad: its type name and URL.
 */
package app.ads.vast.model

class VideoClick(
  val type: String = "",
  val url: String = ""
) {
  companion object Parser
}
