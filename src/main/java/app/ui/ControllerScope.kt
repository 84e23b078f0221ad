package app.ui

import android.content.Context

import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import com.hyprmx.android.sdk.network.NetworkController

import scope.ClientScope
import app.cache.CacheHelper

/**
 * Holds the controllers and the cache helper, and runs in the coroutine context of [scope].
 */
class ControllerScope(
    val context: Context,
    val clientErrorController: ClientErrorControllerIf,
    val networkRequestController: NetworkController,
    val diskLruCacheHelper: CacheHelper,
    private val scope: ClientScope,
) : ClientScope by scope
