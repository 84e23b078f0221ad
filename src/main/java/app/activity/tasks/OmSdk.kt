package app.activity.tasks

import android.content.Context
import android.os.Build
import app.analytics.AdProgressTracker
import app.core.CloseableSession
import app.sdk.tasks.StorePictureManager
import app.ui.ImageSaver
import app.ui.ImageSaverWrapper
import com.hyprmx.android.sdk.network.NetworkController
import omsdk.Omid
import tracking.AdProgressTracking

/** Open Measurement activation, and the factories of the parts an ad session uses. */
object OmSdk {
    fun activate(context: Context) = Omid.activate(context)

    object Session {
        object Helpers {
            /** Saves pictures through MediaStore from Android Q on (mode 0), else to Pictures/. */
            fun createStorePictureManager(networkController: NetworkController, appContext: Context): StorePictureManager =
                ImageSaverWrapper(networkController, ImageSaver(appContext, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) 0 else 1))

            fun createAdProgressTracking(jsEngine: CloseableSession, distributorId: String, userId: String, offerType: String): AdProgressTracking =
                AdProgressTracker(jsEngine, distributorId, userId, offerType)
        }
    }
}
