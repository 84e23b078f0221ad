/*
 * Fetches the Google advertising id on an IO thread and stores it, together with the
 * limit-ad-tracking flag, in the shared PlatformData.
 */
package app.model.params

import android.content.Context
import platform.PlatformData
import scope.ClientScope
import app.sdk.tasks.GaidFetchJob
import app.sdk.tasks.GaidResult
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GaidFetchCoroutine(
    private val platformData: PlatformData,
    private val appContext: Context,
)  {
     /**
      * Must be called on the main thread, which the assertion checks; withContext resumes on the
      * caller's context, so both PlatformData writes stay on that thread.
      */
     suspend operator fun invoke(scope: ClientScope) {
        // we want to ensure on the main thread when we update our vars
        platformData.threadAssert.runningOnMainThread()

        // request on a background thread
        when (val result = withContext(Dispatchers.IO) { GaidFetchJob(appContext).run() }) {
            is GaidResult.Available -> {
                platformData.googleAdId = result.googleAdId
                platformData.limitAdTracking = result.limitAdTracking
            }
            is GaidResult.Unavailable -> {
                // On failure, the earlier id and flag keep their values.
                HyprMXLog.d("gaid fetched failed")
            }
        }
    }
}
