/*
 * Holds one verification vendor's scripts, tracking events and optional parameters string.
 */
package app.ads.vast.model

class AdVerification(
  val vendor: String,
  val javascriptResources: List<JavaScriptResource>,
  val trackings: List<Tracking>,
  val verificationParameters: String?
) {
  companion object Parser

}
