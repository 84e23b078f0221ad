/*
 * Empties the controller's cache through its CacheController.
 */
package app.cache.init

import app.preload.CacheController
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.clearCache(controller: HyprMXController) {
    // The cast throws ClassCastException if cacheApi is of another type.
    val cacheApi = controller.applicationModule.cacheApi as CacheController
    cacheApi.clearCache()
}
