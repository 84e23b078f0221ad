package app.page

/** Tracks an ad's video. */
interface VideoTrackingDelegate

/** The default video tracking of an ad. */
class DefaultVideoTrackingDelegate : VideoTrackingDelegate
