package video.player

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import androidx.annotation.VisibleForTesting
import androidx.fragment.app.Fragment
import app.videoplayer.CountdownLoop
import app.videoplayer.VideoPlayerPresenter
import app.videoplayer.VideoPlayerView
import app.videoplayer.ViewState
import app.webview.nav.VideoControllerView
import com.hyprmx.android.R
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import scope.ClientScope

/**
 * A generic video player.  The fragment is responsible for handling its own lifecycle as well as
 * VideoView specific callbacks.
 */
@Suppress("JoinDeclarationAndAssignment")
internal class VideoPlayerFragment(
        @VisibleForTesting private val videoPlayerView: VideoPlayerUi,
        private val presenter: VideoPresenter,
        scope: ClientScope
) : Fragment(), ClientScope by scope {

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Assumes the presenter is a VideoPlayerPresenter whose view is a VideoPlayerView;
        // anything else throws ClassCastException.
        val videoPlayerView = ((presenter as VideoPlayerPresenter).view as VideoPlayerView)

        // Rebuilds the controls' layout params for the new configuration, such as after a
        // rotation.
        videoPlayerView.controls?.layoutParams = VideoControllerView
                .buildLayoutParams(videoPlayerView.context)
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     *
     * See [Fragment.onCreateView]
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.hyprmx_video_player, container, false)
    }

    /**
     * Called immediately after [onCreateView] is called.
     *
     * See [Fragment.onViewCreated]
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val playerView = videoPlayerView as VideoPlayerView
        // The application context keeps the player view from holding the activity, since the
        // factory reuses that view across fragment instances.
        playerView.context = view.context.applicationContext
        playerView.videoView = view.findViewById<VideoView>(R.id.hyprmx_video_view)
        playerView.container = view.findViewById<ViewGroup>(R.id.hyprmx_video_player_fragment_view)

        // Reuse the existing controls if there are any, otherwise create hidden ones.
        val params = VideoControllerView.buildLayoutParams(playerView.context)
        // Existing controls only get fresh layout params. New controls start invisible and are
        // added to the container.
        val controls = playerView.controls
        if (controls != null) {
            controls.layoutParams = params
        } else {
            playerView.controls = VideoControllerView(playerView.context, true)
            playerView.controls?.visibility = View.INVISIBLE
            playerView.container?.addView(playerView.controls, params)
        }

        playerView.container?.setOnClickListener(VideoContainerClickListener(playerView))
        playerView.videoView.setOnCompletionListener(VideoCompletionListener(playerView))
        playerView.videoView.setOnErrorListener(VideoErrorListener(playerView))
        playerView.controls?.setCloseButtonOnClickListener(playerView.ClickHandler())
        // Tells the presenter through the shared channel that the video view and controls are
        // wired up.
        playerView.viewStateChannel.trySend(ViewState.ViewCreated)
    }

    /**
     * Called when the Fragment is no longer resumed.
     *
     * See [Fragment.onPause]
     */
    override fun onPause() {
        //Pause the playing video and save the position.
        val presenter = presenter as VideoPlayerPresenter
        (presenter.view as VideoPlayerView).pauseAndSavePosition()

        // Stops the countdown while paused. onResume launches a new one.
        presenter.job?.cancel()
        super.onPause()
    }

    /**
     * Called when the fragment is visible to the user and actively running.
     *
     * See [Fragment.onResume]
     */
    override fun onResume() {
        super.onResume()

        val presenter = presenter as VideoPlayerPresenter
        val view = presenter.view as VideoPlayerView

        // if video is already playing, no need to do anything here
        if (!view.videoView.isPlaying) {
            val lastPosition = presenter.lastPosition
            view.videoView.requestFocus()
            HyprMXLog.d("Resume video to $lastPosition")
            // A position above zero means the player is already prepared, so it can resume
            // directly. Otherwise the prepare callback seeks to lastPosition before starting.
            if (view.videoView.currentPosition > 0) {
                HyprMXLog.d("Resuming video")
                view.videoView.start()
            } else {
                view.videoView.setOnPreparedListener(VideoPreparedListener(view, lastPosition))
            }

            // The job is kept so onPause can cancel it.
            presenter.job = presenter.launch {
                CountdownLoop(presenter).run()
            }
        }
    }

    /**
     * Called when this fragment is no longer in use.
     *
     * See [Fragment.onDestroyView]
     */
    override fun onDestroyView() {
        super.onDestroyView()
        val playerView = videoPlayerView as VideoPlayerView
        // Detaches callbacks so they never reach a torn-down view. Nulling the controls makes the
        // next onViewCreated build fresh ones.
        playerView.videoView.setOnPreparedListener(null)
        playerView.videoView.setOnErrorListener(null)
        playerView.container?.setOnClickListener(null)
        playerView.container?.removeAllViews()
        playerView.controls?.removeAllViews()
        playerView.controls = null
    }

    /**
     * Called when the fragment is no longer in use.
     *
     * See [Fragment.onDestroy]
     */
    override fun onDestroy() {
        super.onDestroy()
        // Cancels the delegated ClientScope. With the factory defaults, this is the same scope the
        // presenter was given.
        cancel()
    }
}
