/*
 * Reacts to view-state events from a channel, consumed in a coroutine launched on the given scope
 * at construction. Close, error and completion end playback; load events set the video URI,
 * progress updates lastPosition, and toggles flip control visibility.
 */
package app.videoplayer

import android.app.Activity
import android.net.Uri
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch
import video.player.VideoPresenter
import video.player.VideoPlayerUi

class VideoPlayerPresenter constructor(
  val view: VideoPlayerUi,
  private val videoURL: String,
  viewStateEvents: ReceiveChannel<ViewState>,
  private val scope: CoroutineScope
): VideoPresenter, CoroutineScope by scope {
  /**
   * Holds the most recent Progress position, zero until one arrives.
   */
  var lastPosition: Int = 0
  var job: Job? = null

  init {
    launch {
      viewStateEvents.consumeEach { viewStateChange ->
        viewStateChange.let { when (it) {
          ViewState.Completed, ViewState.Error, ViewState.Close -> {
            close()
          }
          ViewState.Load, ViewState.ViewCreated -> {
            (view as VideoPlayerView).videoView.setVideoURI(
              Uri.parse(videoURL)
            )
          }
          is ViewState.Progress -> {
            lastPosition = it.position
          }
          ViewState.ToggleControls -> {
            val controls = (view as VideoPlayerView).controls
            controls?.let {
              // Any state other than VISIBLE, including GONE, becomes VISIBLE.
              controls.visibility = if (controls.visibility == View.VISIBLE) View.INVISIBLE
              else View.VISIBLE
            }
          }
        }
      } }
    }
  }

  /**
   * Cancels the job, pauses with a position report, then finishes the video view's Activity; the
   * cast fails if that context is not an Activity.
   */
  fun close() {
    job?.cancel()
    (view as VideoPlayerView).pauseAndSavePosition()
    ((view as VideoPlayerView).videoView.context as Activity).finish()
  }
}
