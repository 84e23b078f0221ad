package video.player

import android.media.MediaPlayer
import android.view.View
import app.videoplayer.VideoPlayerView
import app.videoplayer.ViewState

/** A tap on the video toggles the controls. */
internal class VideoContainerClickListener(private val view: VideoPlayerView) : View.OnClickListener {
    override fun onClick(v: View?) {
        view.viewStateChannel.trySend(ViewState.ToggleControls)
    }
}

/** The end of the video closes the player. */
internal class VideoCompletionListener(private val view: VideoPlayerView) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer?) {
        view.viewStateChannel.trySend(ViewState.Completed)
    }
}

/** A playback error closes the player. */
internal class VideoErrorListener(private val view: VideoPlayerView) : MediaPlayer.OnErrorListener {
    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        view.viewStateChannel.trySend(ViewState.Error)
        return true
    }
}
