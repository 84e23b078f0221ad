package app.ui

import android.content.Context

import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import com.hyprmx.android.sdk.network.NetworkController

import scope.ClientScope
import cache.CacheHelper

/**
 * Holds the controllers and the cache helper, and runs in the coroutine context of [scope].
 */
class ControllerScope(
    private val context: Context,
    private val clientErrorController: ClientErrorControllerIf,
    private val networkRequestController: NetworkController,
    private val diskLruCacheHelper: CacheHelper,
    private val scope: ClientScope,
) : ClientScope by scope
