package app.preload

import kotlinx.coroutines.CoroutineScope

/**
 * Starts the JS side of preloading.
 */
interface PreloadManager : CoroutineScope {
    suspend fun initializePreload()
}
