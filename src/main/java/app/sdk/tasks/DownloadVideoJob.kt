/*
 * Downloads a video URL into the disk cache and turns the outcome into a DownloadResult. run wraps
 * download and turns any exception into a non-retry failure. It logs that exception as an error
 * only while the caller's scope is still active. download clears the asset key and streams the
 * response into the cache. It then checks free storage, the byte count and playability through
 * CheckVideoPlayable before reporting success.
 */
package app.sdk.tasks

import android.os.Environment
import android.os.StatFs
import app.ui.ControllerScope
import app.ui.DownloadResult
import com.hyprmx.android.sdk.network.NetworkResponse
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * The [DownloadVideoJob] is the job that downloads the video and saves
 * it to disk.
 */
internal class DownloadVideoJob(private val controllerScope: ControllerScope, private val url: String) {

    /**
     * Attempts to download the video using the network request controller
     *
     * @return a [DownloadResult] with the result of the download.
     */
    suspend fun run(scope: CoroutineScope): DownloadResult {
        HyprMXLog.d("Starting video download.")
        return try {
            download()
        } catch (e: Exception) {
            when {
                // An exception that arrives after the scope was cancelled is treated as a
                // cancelled download and logged at debug level, not as an error.
                scope.isActive -> HyprMXLog.e("Exception downloading video", e)
                else -> HyprMXLog.d("Download cancelled for $url")
            }
            DownloadResult.Failure()
        }
    }

    private suspend fun download(): DownloadResult {
        val assetKey = app.preload.CacheController.toKey(url)

        val diskLruCacheHelper = controllerScope.diskLruCacheHelper
        // Removing any earlier entry first means the length and playability checks below see only
        // bytes written by this request.
        diskLruCacheHelper.removeFromDiskCache(assetKey)

        // The response stream is written to the disk cache inside the request callback.
        when (val downloadResult = controllerScope.networkRequestController.getRequest(url) { inputStream ->
            diskLruCacheHelper.putToDiskCache(assetKey, inputStream)
        }) {
            is NetworkResponse.Success -> {
                if (downloadResult.isResponseCodeSuccessful) {
                    return if (downloadResult.value) {
                        val dataDir = Environment.getDataDirectory()
                        val stat = StatFs(dataDir.path)
                        // Free bytes on the data partition are block size times available blocks,
                        // e.g. 4096 × 250000 = 1,024,000,000.
                        val bytesAvailable = stat.blockSizeLong * stat.availableBlocksLong

                        // This check runs after the write. A response length equal to or above the
                        // remaining free space fails without retry.
                        if (downloadResult.length >= bytesAvailable) {
                            val errorMessage = """Failed to cache vast video. Insufficient storage. 
                  Free space left: $bytesAvailable, 
                  video length: ${downloadResult.length}, 
                  video url: $url""".trimMargin()
                            controllerScope.clientErrorController.sendClientError(
                                ClientErrorType.HYPRErrorTypeVastCachingAssetError,
                                errorMessage
                            )
                            DownloadResult.Failure()
                        } else {
                            val bytesWritten = diskLruCacheHelper.getLength(assetKey)
                            // MediaPlayer.prepare blocks, so the playability check runs on the IO
                            // dispatcher.
                            val videoPlayable = withContext(Dispatchers.IO) {
                                CheckVideoPlayable(controllerScope, assetKey).run()
                            }
                            // A size mismatch, e.g. 800 of 1000 bytes written, gives a retryable
                            // failure. A match gives success carrying the playability flag, even
                            // when that flag is false.
                            return if (bytesWritten == downloadResult.length) {
                                DownloadResult.Success(videoPlayable, downloadResult.length)
                            } else {
                                HyprMXLog.e(
                                    """Incomplete Download. 
                |Downloaded: $bytesWritten. Expected: ${downloadResult.length}.""".trimMargin()
                                )
                                DownloadResult.Failure(retry = true)
                            }
                        }
                    } else {
                        HyprMXLog.e("Download not put to disk.")
                        DownloadResult.Failure(retry = true)
                    }
                }
            }
            else -> Unit
        }
        // Non-Success responses and unsuccessful response codes fall through to here as a
        // non-retry failure.
        return DownloadResult.Failure()
    }
}
