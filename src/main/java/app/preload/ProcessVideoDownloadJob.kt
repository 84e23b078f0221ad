/*
 * Handles the result of one video download for an asset cache entry and tells the caller whether
 * caching should continue. On failure it counts the failure, and if the result asks for a retry it
 * removes the asset from disk and rewrites asset state. On success it either marks a playable
 * asset complete or removes an unplayable one, then commits the entry and stops. An
 * IllegalStateException from these controller calls is logged and also stops.
 */
package app.preload

import app.ui.DownloadResult as VideoDownloadResult
import com.hyprmx.android.sdk.api.data.AssetCacheEntity
import com.hyprmx.android.sdk.utility.HyprMXLog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal class ProcessVideoDownloadJob(
    private val controller: CacheController,
    private val downloadResult: VideoDownloadResult,
    private val assetEntity: AssetCacheEntity
) {

    /**
     * @return `true` if the cache process can continue
     *
     *         `false` if the cache process needs to stop
     */
    suspend operator fun invoke(): Boolean {
        val videoUrl = assetEntity.assetUrl

        try {
            return when (downloadResult) {
                is VideoDownloadResult.Failure -> {
                    HyprMXLog.w("Error caching video for url: $videoUrl")

                    assetEntity.assetCachingFailures += 1
                    if (downloadResult.retry) {
                        controller.removeAssetFromDisk(videoUrl)
                        controller.writeAssetsToDisk()
                    }

                    // Failure counts 1 and 2 return true; a third failure makes 3 > 2, so asset
                    // state is written and false stops caching.
                    if (assetEntity.assetCachingFailures > ASSET_CACHING_RETRIES) {
                        controller.writeAssetsToDisk()
                        false
                    } else {
                        true
                    }
                }
                is VideoDownloadResult.Success -> {
                    if (downloadResult.isPlayable) {
                        HyprMXLog.d("Video successfully cached for url: $videoUrl")
                        assetEntity.length = downloadResult.length
                        // The US locale keeps the digits the same on every device, and the
                        // pattern's literal Z matches the UTC zone set on the next line.
                        val simpleDateFormat = SimpleDateFormat(DATE_FORMAT, Locale.US)
                        simpleDateFormat.timeZone = TimeZone.getTimeZone(TIME_ZONE)
                        assetEntity.lastCacheDate = simpleDateFormat.format(Date())
                        assetEntity.assetCachingFailures = 0
                        assetEntity.cacheComplete = true
                    } else {
                        HyprMXLog.d("Video is not playable for url: $videoUrl")
                        controller.removeAssetFromDisk(videoUrl)
                        assetEntity.assetCachingFailures += 1
                    }

                    controller.commitAsset(videoUrl, assetEntity)
                    // A success returns false whether or not the video was playable, so either
                    // outcome ends this asset's caching.
                    false
                }
            }
        } catch (e: IllegalStateException) {
            HyprMXLog.e("Exception while putting video to disk", e)
        }

        // Reached only after the catch, since both branches return from inside the try.
        return false
    }

    companion object {
        private const val DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'"
        private const val TIME_ZONE = "UTC"
        private const val ASSET_CACHING_RETRIES = 2
    }
}
