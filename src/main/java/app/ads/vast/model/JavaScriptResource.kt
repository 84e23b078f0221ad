/*
 * Describes one verification script by URL, API framework and browser-optional flag.
 */
package app.ads.vast.model

class JavaScriptResource(
  val url: String = "",
  val apiFramework: String = "",
  val browserOptional: Boolean = false
) {
  companion object Parser
}
