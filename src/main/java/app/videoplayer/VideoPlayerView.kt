package app.videoplayer

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import app.webview.nav.VideoControllerView
import kotlinx.coroutines.channels.Channel
import video.player.VideoPlayerUi

class VideoPlayerView(
  private val viewStateChannel: Channel<ViewState>
): VideoPlayerUi {
  /**
   * Must be assigned before any use; reading it earlier throws.
   */
  lateinit var videoView: VideoView
  var container: ViewGroup? = null
  var controls: VideoControllerView? = null
  var context: Context? = null

  fun pauseAndSavePosition() {
    val position: Int = videoView.currentPosition
    // The position is read before pausing. offer never suspends, so a full channel drops this
    // report.
    viewStateChannel.offer(ViewState.Progress(position))
    videoView.pause()
  }

  // Reports a close request when the view it is attached to is clicked.
  inner class ClickHandler : Function1<View, Unit> {
    override fun invoke(view: View) {
      viewStateChannel.offer(ViewState.Close)
    }
  }
}
