package video.player

import android.media.MediaPlayer
import android.os.Build
import app.videoplayer.VideoPlayerView
import com.hyprmx.android.sdk.utility.HyprMXLog

/**
 * Implementation for when the the video view is ready to play the video.
 *
 * @param view The view for the video.
 * @param position The position in the video for when the video should start.
 */
internal class VideoPreparedListener(
        private val view: VideoPlayerView,
        private val position: Int
) : MediaPlayer.OnPreparedListener {

    override fun onPrepared(mediaPlayer: MediaPlayer) {
        HyprMXLog.d("Video view has prepared.")
        // Clears itself so a later prepare of the same VideoView does not seek and start again
        // from this stale position.
        view.videoView.setOnPreparedListener(null)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // SEEK_CLOSEST exists only from API 26; older devices fall back to the VideoView seek.
            mediaPlayer.seekTo(position.toLong(), MediaPlayer.SEEK_CLOSEST)
        } else {
            view.videoView.seekTo(position)
        }

        if (position == 0) {
            HyprMXLog.d("Starting video from beginning.")
            view.videoView.start()
        } else {
            // For a nonzero position, playback starts only once the seek completes, so the opening
            // frames never play first. It clears itself, so a later seek does not start playback.
            mediaPlayer.setOnSeekCompleteListener {
                HyprMXLog.d("Seek completed.  " +
                        "Resuming video from ${view.videoView.currentPosition}. ${mediaPlayer.currentPosition}"
                )
                it.setOnSeekCompleteListener(null)
                it.start()
            }
        }
    }
}
