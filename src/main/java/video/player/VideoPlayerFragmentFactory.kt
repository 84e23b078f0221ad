package video.player

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import app.videoplayer.VideoPlayerPresenter
import app.videoplayer.VideoPlayerView
import app.videoplayer.ViewState
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.Channel
import scope.ClientScope

/**
 * Fragment factory used to create a VideoPlayerFragment pre-populated with its view, presenter
 * and scope.
 *
 * @param mediaUrl The url of the video.
 * @param viewStateChannel The view channel with view state events.
 * @param scope The coroutine scope defining the lifecycle for this VideoPlayerFragment.
 * @param videoPlayerView The view of the video player.
 * @param presenter The mvp presenter.
 */
internal class VideoPlayerFragmentFactory : FragmentFactory {

    /**
     * These instances are shared by every fragment this factory creates, so a recreated fragment
     * keeps the same view and presenter.
     */
    private val videoPlayerView: VideoPlayerUi

    private val presenter: VideoPresenter

    private val scope: ClientScope

    /**
     * Defaults are evaluated in order, so the view and presenter share one channel and scope. The
     * presenter's subscription only receives states sent after it opens.
     */
    @Suppress("ReplaceJavaStaticMethodWithKotlinAnalog")
    constructor(
            mediaUrl: String,
            viewStateChannel: BroadcastChannel<ViewState> = BroadcastChannel(Channel.BUFFERED),
            scope: ClientScope = MainScope(),
            videoPlayerView: VideoPlayerUi = VideoPlayerView(viewStateChannel),
            presenter: VideoPresenter = VideoPlayerPresenter(
                    videoPlayerView,
                    mediaUrl,
                    viewStateChannel.openSubscription(),
                    scope
            )
    ) : super() {
        this.scope = scope
        this.videoPlayerView = videoPlayerView
        this.presenter = presenter
    }

    /**
     * A simple implementation of the FragmentFactory that just passes in the presenter and
     * view.
     */
    override fun instantiate(classLoader: ClassLoader, className: String): Fragment {
        // Only VideoPlayerFragment gets injected dependencies. Any other class uses the default
        // no-argument instantiation.
        return when (className) {
            VideoPlayerFragment::class.java.name ->
                VideoPlayerFragment(videoPlayerView, presenter, scope)
            else -> super.instantiate(classLoader, className)
        }
    }
}
