/*
 * Replaces a running HyprMXController with a new one, either from freshly downloaded core
 * JavaScript or by rolling back a failed upgrade. Both paths build a second controller from the
 * current one's context, distributor id and user id plus the given consent, then initialize it. On
 * success they migrate state from the old controller into it and return it as Updated. On failure
 * they close the new controller's storage and return Unchanged.
 */
package app.initialization

import app.cache.init.HyprMXController
import app.core.StorageHelper

import app.sdk.tasks.ClientErrorType

import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import com.hyprmx.android.sdk.consent.ConsentStatus
import com.hyprmx.android.sdk.network.ConnectionConfiguration
import com.hyprmx.android.sdk.network.NetworkController
import com.hyprmx.android.sdk.network.NetworkResponse
import com.hyprmx.android.sdk.utility.HyprMXLog

import core.CoreLoadResult
import core.JsUpdateSource

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

internal class UpdateController(
    private val networkController: NetworkController,
    private val storageHelper: StorageHelper,
    private val clientErrorController: ClientErrorControllerIf
) : JsUpdateSource {
    override suspend fun sharedJSRollback(
        hyprMXController: HyprMXController,
        consentStatus: ConsentStatus
    ): UpdateOutcome {
        HyprMXLog.v("Received SDK Rollback Message.")
        // The purge runs on the IO dispatcher so storage work stays off the caller's thread.
        val success = withContext(Dispatchers.IO) {
            storageHelper.purgeFailedUpgrade()
        }
        // A false result means no upgrade could be purged, so the error is reported and the
        // current controller stays.
        if (!success) {
            clientErrorController.sendClientError(
                ClientErrorType.HYPRErrorTypeSDKInternalError,
                "Rollback requested against base SDK",
                3
            )
            return UpdateOutcome.Unchanged
        }
        val rollbackHyprMXController = HyprMXController(
            hyprMXController.applicationModule.context,
            hyprMXController.applicationModule.distributorId,
            hyprMXController.applicationModule.userId,
            consentStatus
        )
        // Initializing with null passes no new script.
        val outcome = rollbackHyprMXController.initialize(null)
        return if (outcome is HyprMXController.InitResult.Success) {
            HyprMXController.migrate(rollbackHyprMXController, hyprMXController)
            UpdateOutcome.Updated(rollbackHyprMXController)
        } else {
            // The rejected controller's storage is closed so only the kept controller holds it
            // open.
            rollbackHyprMXController.closeStorage()
            UpdateOutcome.Unchanged
        }
    }

    /**
     * updateJavascript passes the downloaded script body here as url, not a web address.
     */
    suspend fun onUpdateJavascript(
        url: String,
        hyprMXController: HyprMXController,
        consentStatus: ConsentStatus
    ): UpdateOutcome {
        val upgradeHyprMXController = HyprMXController(
            hyprMXController.applicationModule.context,
            hyprMXController.applicationModule.distributorId,
            hyprMXController.applicationModule.userId,
            consentStatus
        )
        val outcome = upgradeHyprMXController.initialize(url)
        return if (outcome is HyprMXController.InitResult.Success) {
            HyprMXController.migrate(upgradeHyprMXController, hyprMXController)
            UpdateOutcome.Updated(upgradeHyprMXController)
        } else {
            upgradeHyprMXController.closeStorage()
            UpdateOutcome.Unchanged
        }
    }

    /**
     * timeLeft is in milliseconds and becomes the connection timeout, narrowed to Int.
     */
    suspend fun requestNewJavascript(url: String, timeLeft: Long): CoreLoadResult {
        val config = ConnectionConfiguration(
            timeout = timeLeft.toInt(),
        )
        val newJsResult = networkController.getRequest(url, config)
        // Both checks are required: a response that arrives but has an unsuccessful status code,
        // such as 404, still yields Failure.
        return if (newJsResult is NetworkResponse.Success && newJsResult.isResponseCodeSuccessful) {
            CoreLoadResult.Success(newJsResult.value)
        } else {
            CoreLoadResult.Failure("Error upgrading javascript with unsuccessful network response.")
        }
    }

    override suspend fun updateJavascript(
        url: String,
        hyprMXController: HyprMXController,
        consentStatus: ConsentStatus,
        timeout: Long,
    ): UpdateOutcome = try {
        // timeout is in seconds, so 30 becomes 30000 ms, and this one limit covers both the
        // download and the new controller's initialization.
        withTimeout(timeout * 1000) {
            val loadResult = requestNewJavascript(url, timeout * 1000)
            if (loadResult !is CoreLoadResult.Success) {
                UpdateOutcome.Unchanged
            } else {
                // onUpdateJavascript returns only Updated or Unchanged, so the else branch yields
                // Unchanged.
                when (val updateOutcome = onUpdateJavascript(loadResult.newCoreJS, hyprMXController, consentStatus)) {
                    is UpdateOutcome.Updated -> updateOutcome
                    else -> UpdateOutcome.Unchanged
                }
            }
        }
    } catch (e: Exception) {
        // A cancelled caller gets its cancellation back; a timeout or an error fails the update.
        currentCoroutineContext().ensureActive()
        UpdateOutcome.Failed
    }
}
