/*
 * One viewable-impression entry: its name as type, and its URL value.
 */
package app.ads.vast.model

class ViewableImpression(
  val type: String = "",
  val url: String = ""
) {
  companion object Parser
}
