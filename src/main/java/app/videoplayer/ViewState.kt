package app.videoplayer

/** What the video player view reports to its presenter. */
sealed class ViewState {
    object ViewCreated : ViewState()
    object Load : ViewState()
    object Completed : ViewState()
    object Error : ViewState()
    object Close : ViewState()
    object ToggleControls : ViewState()
    class Progress(val position: Int) : ViewState()
}
