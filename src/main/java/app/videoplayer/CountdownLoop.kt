/*
 * Refreshes the presenter's countdown label with the video's remaining time roughly every 200 ms,
 * until the coroutine running it is cancelled.
 */
package app.videoplayer

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class CountdownLoop(private val presenter: VideoPlayerPresenter) {
  suspend fun run() {
    while (coroutineContext.isActive) {
      (presenter.view as VideoPlayerView).also { view ->
        view.controls?.also { controls ->
          val duration = view.videoView.duration
          val position = view.videoView.currentPosition
          val timeRemaining = duration - position
          // For example, duration 10000 and position 4000 show 6000 formatted; a negative
          // difference leaves the previous text in place.
          if (timeRemaining >= 0) {
            controls.countdownView.text = controls.timeFormat.format(timeRemaining)
          }
        }
      }
      delay(200)
    }
  }
}
