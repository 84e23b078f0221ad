/*
 * Holds one impression URL read from the ad's Impressions array.
 */
package app.ads.vast.model

class Impression(val url: String) {
  companion object Parser
}
