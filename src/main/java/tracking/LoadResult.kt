/*
 * A load ends either as Success, carrying playback config, completion URL, SDK config and
 * impressions, or as Error.
 */
package tracking

import app.ad.config.PlaybackConfig

sealed class LoadResult {
    class Success(
        val trampoline: PlaybackConfig,
        val completionUrl: String,
        val sdkConfig: String,
        val impressions: String
    ) : LoadResult()

    class Error(error: String) : LoadResult()
}
