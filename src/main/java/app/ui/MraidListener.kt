/*
 * Receives MRAID calls; in the full-screen controller, Mraid implements it and relaunches each
 * call on the main scope.
 */
package app.ui

/**
 * Receives the MRAID calls that MraidBridge forwards.
 */
interface MraidListener {
    fun createCalendarEvent(params: String)
    fun playVideo(url: String)
    fun storePicture(uri: String)
    fun close()
    fun open(url: String)
    fun useCustomClose(isCustom: Boolean)
    fun setOrientationProperties(allowOrientationChange: Boolean, forceOrientation: String)
}
