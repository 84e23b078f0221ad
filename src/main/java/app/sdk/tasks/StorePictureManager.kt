package app.sdk.tasks

import app.ui.Outcome

/**
 * Stores the picture at a URL for the user (MRAID storePicture).
 */
interface StorePictureManager {
    suspend fun storePicture(url: String): Outcome<String>

    enum class StoreError(val code: Int) {
        FAILED_TO_STORE_TO_DISK(1),
        FAILED_TO_DECODE(2),
        FAILED_TO_STORE_TO_DOWNLOAD(3),
        INVALID_URI(4)
    }
}
