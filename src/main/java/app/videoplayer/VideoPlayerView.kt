package app.videoplayer

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import app.webview.nav.VideoControllerView
import kotlinx.coroutines.channels.SendChannel
import video.player.VideoPlayerUi

class VideoPlayerView(
  val viewStateChannel: SendChannel<ViewState>
): VideoPlayerUi {
  /**
   * Must be assigned before any use; reading it earlier throws.
   */
  lateinit var videoView: VideoView
  var container: ViewGroup? = null
  var controls: VideoControllerView? = null
  lateinit var context: Context

  fun pauseAndSavePosition() {
    val position: Int = videoView.currentPosition
    // The position is read before pausing. trySend never suspends, so a full channel drops this
    // report.
    viewStateChannel.trySend(ViewState.Progress(position))
    videoView.pause()
  }

  // Reports a close request when the view it is attached to is clicked.
  inner class ClickHandler : Function1<View, Unit> {
    override fun invoke(view: View) {
      viewStateChannel.trySend(ViewState.Close)
    }
  }
}
