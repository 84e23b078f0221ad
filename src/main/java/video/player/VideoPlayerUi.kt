package video.player

/** The video player's view, as the fragment and its factory hold it. */
interface VideoPlayerUi
