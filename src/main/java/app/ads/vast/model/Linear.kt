/*
 * Holds a linear ad's duration, skip offset, tracking events and video clicks, defaulting to zero
 * and empty.
 */
package app.ads.vast.model

class Linear(
  val duration: Long = 0L,
  val skipOffset: Long = 0L,
  mediaFile: MediaFile = MediaFile(),
  val trackings: List<Tracking> = arrayListOf(),
  val videoClicks: List<VideoClick> = arrayListOf()
) {
  companion object Parser
}
