package app.cache.init

import android.content.Context
import app.preload.CacheController
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Initialization runs before either check below, so any clear acts on an initialized cache; a
 * cacheApi that is not a CacheController makes the cast throw.
 */
suspend fun CoroutineScope.initCache(controller: HyprMXController) {
    // Initialize the cache
    (controller.applicationModule.cacheApi as CacheController).initialize()

    // Shared preference keys
    val distributorIdPreferenceKey = "distributor_id"
    val userIdPreferenceKey = "user_id"
    val distributorId =  controller.applicationModule.distributorId
    val userId =  controller.applicationModule.userId

    // Clear cache if distributor ID or user ID has changed
    withContext(Dispatchers.IO) {
        val sharedPrefUpdate = controller.applicationModule.context.getSharedPreferences(
            "hyprmx_prefs_internal",
            Context.MODE_PRIVATE
        )
        val lastDistributorId = sharedPrefUpdate
            .getString(distributorIdPreferenceKey, null)
        val lastUserId = sharedPrefUpdate
            .getString(userIdPreferenceKey, null)
        // A missing key reads as null, so the first run clears the cache unless both current
        // values are null.
        if (distributorId != lastDistributorId || userId != lastUserId) {
            // Clear cache because the distributor ID or user ID has changed
            HyprMXLog.d("Clearing cache because distributor id or user id was changed.")
            (controller.applicationModule.cacheApi as CacheController).clearCache()
            with(sharedPrefUpdate.edit()) {
                putString(distributorIdPreferenceKey, distributorId)
                putString(userIdPreferenceKey, userId)
                apply()
            }
        }
    }

    // Shared preference key
    val vastCacheVersionPreferenceKey = "vast_cache_version"
    withContext(Dispatchers.IO) {
        val sharedPref =
            controller.applicationModule.context.getSharedPreferences("hyprmx_prefs_internal", Context.MODE_PRIVATE)

        // Vast Cache version
        val vastCacheVersion = sharedPref
            .getInt(vastCacheVersionPreferenceKey, 0)

        // Log the saved and current Vast Cache versions
        HyprMXLog.d("Saved HYPRMX_VAST_CACHE_VERSION: $vastCacheVersion")
        HyprMXLog.d("Current HYPRMX_VAST_CACHE_VERSION: 3")

        // A missing key reads as 0, so a first run or any stored version other than 3 clears the
        // cache once, then records 3.
        if (vastCacheVersion != 3) {
            // Clear the cache and store the current version
            (controller.applicationModule.cacheApi as CacheController).clearCache()
            val editor = sharedPref.edit()
            editor.putInt(vastCacheVersionPreferenceKey, 3)
            editor.apply()
        }
    }

    // Save the new distributor ID and user ID to shared preferences
    val newDistributorId = controller.applicationModule.distributorId
    val newUserId = controller.applicationModule.userId

    // Rewrites the same keys unconditionally; apply updates memory at once and writes to disk
    // asynchronously.
    withContext(Dispatchers.IO) {
        val sharedPrefSave =
            controller.applicationModule.context.getSharedPreferences("hyprmx_prefs_internal", Context.MODE_PRIVATE)
        with(sharedPrefSave.edit()) {
            putString(distributorIdPreferenceKey, newDistributorId)
            putString(userIdPreferenceKey, newUserId)
            apply()
        }
    }
}
