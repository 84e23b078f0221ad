package video.player

/** The video player's presenter, as the fragment and its factory hold it. */
interface VideoPresenter
