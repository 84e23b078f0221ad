/*
 * Connects a page's JavaScript cache logic to native caching for VAST offers, MRAID preloads and
 * images. The class is registered on the JS engine as an interface, and most of its callbacks
 * start a coroutine in the injected scope so the JS caller returns at once; resetVastCache instead
 * blocks until the cache is cleared. VAST ad and asset records go through the cache controller by
 * get-or-create, update, then commit. MRAID offers either reuse or replace a preload web view kept
 * in the MRAID controller's list. The screen size in dp and the cached ads are handed back to JS
 * as JSON strings.
 */
package app.preload

import android.content.Context
import android.util.DisplayMetrics
import android.webkit.JavascriptInterface
import app.ad.config.Ad
import app.ad.config.MraidAd
import app.cache.CacheApi
import app.cache.MraidController
import app.cache.MraidPreloadHandler
import app.cache.PreloadWebViewClient
import app.core.CloseableSession
import app.core.JsBridge
import app.ui.ImageCache
import app.ui.Outcome
import app.utility.Utils
import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Class containing logic for an ad's preload JavaScript interface
 *
 * The [jsEngine] is injected with this as the "HYPRCacheListener" javascript interface
 * to manage cached offers.
 *
 * @param closeableSession The JS engine this preload interface is added to as the "HYPRCacheListener" JS interface
 * @param clientErrorController Error controller used when parsing ads
 * @param cacheController Controller for cached ads and assets
 * @param mraidController [MraidController] to create and start MraidPreloadWebViews
 */
class PreloadController(closeableSession: CloseableSession,
                                              private val clientErrorController: ClientErrorControllerIf,
                                              private val cacheController: CacheApi,
                                              private val mraidController: MraidController,
                                              private val imageCacheManager: ImageCache,
                                              context: Context,
                                              displayMetrics: DisplayMetrics = context.resources.displayMetrics,
                                              val screenWidth: Int = Utils.Converter.convert(displayMetrics.widthPixels, context),
                                              val screenHeight: Int = Utils.Converter.convert(displayMetrics.heightPixels, context),
                                              scope: CoroutineScope
) : PreloadManager, CoroutineScope by scope {
    internal val jsEngine: CloseableSession = closeableSession

    /** The screen size in dp, for the JS PreloadController. */
    internal val controllerConfig: String
        get() = JSONObject().put("screen_width", screenWidth).put("screen_height", screenHeight).toString()

    /** The cached ads by id, as the JS keeps them. */
    internal val controllerData: String
        get() = JSONObject().also { data ->
            cacheController.getAdCache().forEach { (id, ad) -> data.put(id, JSONObject(ad.toJSONString())) }
        }.toString()

    /**
     * The cast requires the session to also be a JsBridge; any other session fails with a
     * ClassCastException during construction.
     */
    init {
        (jsEngine as JsBridge).addJavascriptInterface(this, "HYPRCacheListener")
    }

    /**
     * Runs a PreloadInitializer built on this controller; callers suspend until it finishes.
     */
    override suspend fun initializePreload() {
        PreloadInitializer(this).run()
    }

    @JavascriptInterface
    fun cacheVastAssetForOffer(adId: String, assetURL: String, isPreviousCacheError: Boolean) {
        HyprMXLog.d("cacheVastAssetForOffer adId=$adId cancelExistingDownloads=$isPreviousCacheError")
        // Cancelling and starting run in order inside one coroutine, so after a cache error the
        // ad's earlier downloads are cancelled before the new video job begins.
        this@PreloadController.launch {
            if (isPreviousCacheError) {
                cacheController.cancelDownloads(adId)
            }
            cacheController.startVideoCacheJob(assetURL, adId)
        }
    }

    @JavascriptInterface
    fun commitVastOffer(adState: String, adId: String) {
        HyprMXLog.d("commitVastOffer offerState=$adState adId=$adId")
        this@PreloadController.launch {
            // The same adState JSON updates the ad record here and the asset record below; the ad
            // is committed before its mediaAssetURL is checked.
            val adCache = cacheController.getOrCreateAd(adId).apply {
                updateFromJson(adState)
            }
            cacheController.commitAd(adId, adCache)
            // With no media asset URL the coroutine stops here: the ad stays committed and no
            // asset record is created.
            val assetUrl = adCache.mediaAssetURL ?: return@launch
            val assetCache = cacheController.getOrCreateAsset(assetUrl).apply {
                updateFromJson(adState)
            }
            cacheController.commitAsset(assetUrl, assetCache)
        }
    }


    @JavascriptInterface
    fun onMraidOfferToPreload(
        adJSONString: String,
        placementName: String,
        placementId: Long,
        catalogFrameParams: String,
    ) {
        // A failed parse, a webviewTimeout of zero or less, or a missing preload player URL drops
        // the offer with no callback to JS.
        this@PreloadController.launch {
            (Ad.parse(adJSONString, true, clientErrorController) as? Outcome.Success<*>)
                ?.let { it.value as MraidAd }
                ?.takeIf { it.webviewTimeout > 0 && it.preloadPlayerUrl != null }
                ?.let { ad ->
                    val preloadWebView = mraidController.getPreloadedWebView(placementId)
                    // A view is reused only when the placement already has one carrying the same
                    // non-null reward token; a null token on the ad always builds a fresh view.
                    if (
                        preloadWebView != null &&
                        ad.rewardToken != null &&
                        ad.rewardToken == preloadWebView.rewardToken
                    ) {
                        HyprMXLog.d("Mraid ad is already preloaded or is being preloaded")
                        // The ad's timeouts are scaled by 1000 before reaching the handler, so a
                        // webviewTimeout of 30 starts a 30000 on-hold timer.
                        preloadWebView.mraidPreloadHandler.startOnHoldTimer(ad.webviewTimeout * 1000)
                        // The page-ready timer restarts only while the existing page has not yet
                        // reported ready.
                        if (preloadWebView.pageReadyCalled.not()) {
                            preloadWebView.mraidPreloadHandler.startPageReadyTimer(ad.pageReadyTimeout * 1000)
                        }
                    } else {
                        // A view for this placement with a different or missing token is removed
                        // before its replacement is created.
                        preloadWebView?.let { mraidController.removePreloadedWebView(it) }
                        with(MraidPreloadWebView(
                            applicationContext = mraidController.context,
                            placementName = placementName,
                            mraidPreloadHandler = MraidPreloadHandler(mraidController.handlerLooper),
                            mraidPreloadedWebViewListener = mraidController,
                            queryParams = mraidController.queryParameters,
                            placementId = placementId,
                            powerSaveModeListener = mraidController.powerSaveModeListener
                        )) {
                            // The new view joins the controller's list before any setup or
                            // loading, so the controller tracks it from the start.
                            mraidController.preloadedWebViews.add(this)
                            HyprMXLog.d("preloadMraidOffer for placement $placementName")
                            preloadMraidCalled++
                            rewardToken = ad.rewardToken
                            blankPage = false
                            pageReadyCalled = false
                            adId = ad.id
                            // Clears every pending message on the view's handler before new timers
                            // are scheduled.
                            mraidPreloadHandler.removeCallbacksAndMessages(null)
                            webViewClient = PreloadWebViewClient(this)

                            val preloadUrl = ad.preloadPlayerUrl ?: return@with

                            // Both interfaces are added before the page is posted, so its scripts
                            // can reach them as soon as it loads.
                            addJavascriptInterface(this, "AndroidOfferViewerJavascriptInterface")
                            addJavascriptInterface(mraidJSInterface, "mraidJSInterface")
                            // The catalog frame params are encoded and sent as the POST body of
                            // the preload URL.
                            postUrl(preloadUrl, Utils.Converter.encode(catalogFrameParams).toByteArray())

                            // Both timers start only after the load has been requested.
                            mraidPreloadHandler.startPageReadyTimer(ad.pageReadyTimeout * 1000)
                            mraidPreloadHandler.startOnHoldTimer(ad.webviewTimeout * 1000)
                        }
                    }
                }
        }
    }

    @JavascriptInterface
    fun preloadPortraitImage(
        portraitUrl: String,
        originalWidth: Int,
        originalHeight: Int,
        isRetry: Boolean
    ) {
        // Downloads and caches the portrait image at the given URL in a coroutine.
        this@PreloadController.launch {
            imageCacheManager.downloadAndCacheImage(portraitUrl)
        }
    }

    @JavascriptInterface
    fun preloadUIImage(
        url: String,
        width: Int,
        height: Int,
        padding: Float,
        isRetry: Boolean,
        xpos: Int,
        ypos: Int
    ) {
        // Downloads and caches the UI image at the given URL in a coroutine.
        this@PreloadController.launch {
            imageCacheManager.downloadAndCacheImage(url)
        }
    }

    @JavascriptInterface
    fun removeVastOffer(adId: String) {
        this@PreloadController.launch {
            // Removal runs on the IO dispatcher, off the scope's default context.
            withContext(Dispatchers.IO) {
                cacheController.removeAd(adId)
            }
        }
    }

    @JavascriptInterface
    fun resetVastCache(): Boolean {
        HyprMXLog.d("resetVastCache")
        // runBlocking holds the calling JS thread until clearCache returns, so the script receives
        // the boolean result synchronously.
        return runBlocking(Dispatchers.IO) {
            cacheController.clearCache()
        }
    }

    @JavascriptInterface
    fun retrieveVastOffer(adToPreload: String) {
        this@PreloadController.launch {
            // JSONObject throws on malformed text, and getString throws when "id" is absent.
            val jsonAd = JSONObject(adToPreload)
            val adId = jsonAd.getString("id")
            val adCache = cacheController.getOrCreateAd(adId)
            // optString gives an empty string when the key is missing. For example, with a stored
            // url "a", a tag "b" sets and commits "b", while a tag of "a" or no tag commits
            // nothing.
            val vastTagUrl = jsonAd.optString("vast_tag_url")
            if (vastTagUrl.isNotEmpty() && vastTagUrl != adCache.url) {
                adCache.url = vastTagUrl
                cacheController.commitAd(adId, adCache)
            }

            val cachedAdJSON = adCache.toJSONString()
            // The cached state is sent back whether or not the url changed.
            sendCacheEvent(jsonAd, cachedAdJSON)
        }
    }

    // Sends the cached ad back in a separate coroutine
    private fun sendCacheEvent(jsonAd: JSONObject, cachedAdJSON: String) {
        // The sender gets the original offer JSON and the cached ad's JSON string as its
        // directive.
        this@PreloadController.launch {
            VastOfferSender(
                controller = this@PreloadController,
                offer = jsonAd,
                directive = cachedAdJSON
            ).run()
        }
    }
}
