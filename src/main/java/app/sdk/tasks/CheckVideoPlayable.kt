/*
 * Checks that a cached video asset can be opened and prepared by MediaPlayer, and logs and reports
 * a caching error when it cannot.
 */
package app.sdk.tasks

import android.media.MediaPlayer
import app.ui.ControllerScope
import com.hyprmx.android.sdk.utility.HyprMXLog

class CheckVideoPlayable(private val controllerScope: ControllerScope, private val assetKey: String) {

    suspend fun run(): Boolean {
        val fileUrl = controllerScope.diskLruCacheHelper.getFilePathDiskCache(assetKey, controllerScope.context)
        var mediaPlayer: MediaPlayer? = null
        // Any exception from setting the source or preparing counts as not playable, and the
        // finally block releases the player on both paths.
        val videoPlayable = try {
            mediaPlayer = MediaPlayer()
            mediaPlayer.setDataSource(fileUrl)
            mediaPlayer.prepare()
            true
        } catch (e: Exception) {
            false
        } finally {
            mediaPlayer?.release()
        }

        if (!videoPlayable) {
            val errorMessage = "Video NOT playable with asset key: $assetKey"
            HyprMXLog.e(errorMessage)
            controllerScope.clientErrorController.sendClientError(
                ClientErrorType.HYPRErrorTypeVastCachingAssetError,
                errorMessage
            )
        }
        return videoPlayable
    }
}
