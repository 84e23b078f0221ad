package app.sdk.tasks

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.hyprmx.android.sdk.utility.HyprMXLog

/**
 * Reads the Google Advertising ID from Google Play services.
 */
internal class GaidFetchJob(private val context: Context) {

    /**
     * @return [GaidResult.Available] with the advertising ID, or [GaidResult.Unavailable]
     * if it could not be retrieved.
     */
    suspend fun run(): GaidResult {
        // Every failure becomes null, so run() never throws and always returns a result.
        val info = try {
            AdvertisingIdClient.getAdvertisingIdInfo(context)
        } catch (e: GooglePlayServicesNotAvailableException) {
            HyprMXLog.d("Google Play Services not available on device.")
            null
        } catch (e: NoClassDefFoundError) {
            HyprMXLog.d("Google Play Services not linked.")
            null
        } catch (e: Throwable) {
            HyprMXLog.d("There was a problem retrieving GAID: $e ")
            null
        }
        return if (info != null) {
            GaidResult.Available(info.id, info.isLimitAdTrackingEnabled)
        } else {
            GaidResult.Unavailable
        }
    }
}
