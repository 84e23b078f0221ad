/*
 * Either no advertising ID, or the ID with its limit-tracking flag.
 */
package app.sdk.tasks

sealed class GaidResult {
    object Unavailable : GaidResult()
    class Available(val googleAdId: String?, val limitAdTracking: Boolean) : GaidResult()
}
