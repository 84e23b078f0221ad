package app.ui

sealed class DownloadResult {
    class Success(val isPlayable: Boolean, val length: Long) : DownloadResult()

    /** [retry]: the partial file is removed so the download can be tried again. */
    class Failure(val retry: Boolean = false) : DownloadResult()
}
