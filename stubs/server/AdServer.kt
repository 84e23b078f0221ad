// Stand-in for the ad server and the core JavaScript that it serves (both the ad network's; not
// rebuilt). Robolectric's WebView runs no script, so the core JS is played from outside: a shadow of
// WebView hands each page load and each script the library evaluates to the running AdServer, which
// finishes the page load and answers as the core JS would, by calling the library's
// @JavascriptInterface objects on a bridge thread, from the inventory it was given. The offer pages it
// serves make the ad page's calls (pageReady, and payoutComplete where the placement has a reward) on
// "AndroidOfferViewerJavascriptInterface" the same way; a reward is granted only when the library then
// asks the core JS for it (HYPRPresentationController.adRewarded()). It also serves the
// HTTP endpoints the library calls (client errors, core JS updates, the OM JS library, events) on
// 127.0.0.1. Compiled with the tests.
package server

import android.os.Handler
import android.os.Looper
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebView
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/**
 * What the server holds. [cores]: what initializing with core version n answers ("placements",
 * "406", "update m", "throw" (an uncaught error) or any other text, a failure); [loads]: "available" or "expired" per placement
 * (else no fill); [shows]: "web", "mraid" (preloaded at initialization), "noad", "required", "badrequired" or
 * "error" per placement; [rewards]: the reward ("name value") a placement's offer page pays out.
 */
class Inventory(
    val placements: String = """[{"id":1,"name":"rewarded","type":"rewarded"},{"id":2,"name":"interstitial","type":"interstitial"}]""",
    val cores: MutableMap<Int, String> = mutableMapOf(1 to "placements"),
    val loads: MutableMap<String, String> = mutableMapOf("rewarded" to "available"),
    val shows: MutableMap<String, String> = mutableMapOf("rewarded" to "web"),
    val rewards: MutableMap<String, String> = mutableMapOf("rewarded" to "coins 10"),
)

/** Hands page loads and evaluated scripts of every WebView to the running [AdServer]. */
@Implements(WebView::class)
class CoreJsWebView : ShadowWebView() {
    @Implementation
    override fun loadDataWithBaseURL(baseUrl: String?, data: String?, mimeType: String?, encoding: String?, historyUrl: String?) {
        AdServer.current?.load(this, data.orEmpty())
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
    }

    /** A posted page (an offer's catalog frame) is recorded as a load of its URL. */
    @Implementation
    fun postUrl(url: String, postData: ByteArray) {
        loadUrl(url)
        AdServer.current?.page(this, url)
    }

    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        super.evaluateJavascript(script, callback)
        AdServer.current?.evaluate(this, script)
    }
}

class AdServer(val inventory: Inventory = Inventory()) : Closeable {
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val bridge = Executors.newSingleThreadExecutor { Thread(it, "JavaBridge") }
    private val versions = HashMap<ShadowWebView, Int>()
    private var core: ShadowWebView? = null
    private var showing = ""
    val url = "http://127.0.0.1:${http.address.port}"

    /** Requests received ("POST /path body"), scripts evaluated, consent values the core JS read. */
    val requests = CopyOnWriteArrayList<String>()
    val scripts = CopyOnWriteArrayList<String>()
    val consent = CopyOnWriteArrayList<Int>()

    fun coreJs(version: Int) = "var HYPRCoreVersion = $version; /* core JS stand-in */"

    init {
        http.createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            requests += "${exchange.requestMethod} ${exchange.requestURI.path} $body"
            val reply = when (exchange.requestURI.path) {
                "/core.js" -> coreJs(exchange.requestURI.query.substringAfter("v=").toInt())
                "/omsdk.js" -> "/* OM JS library */"
                else -> "{}"
            }.toByteArray()
            exchange.sendResponseHeaders(200, reply.size.toLong())
            exchange.responseBody.use { it.write(reply) }
        }
        http.start()
        current = this
    }

    override fun close() {
        current = null
        http.stop(0)
        bridge.shutdownNow()
    }

    internal fun load(web: ShadowWebView, html: String) {
        Regex("HYPRCoreVersion = (\\d+)").find(html)?.let { versions[web] = it.groupValues[1].toInt(); core = web }
        // The page loads: the WebView then tells its client that it started and finished.
        web.performSuccessfulPageLoadClientCallbacks()
    }

    /** An offer page of this server, once loaded, reports ready and pays out its placement's reward. */
    internal fun page(web: ShadowWebView, page: String) {
        if (!page.startsWith("$url/embedded_offers/")) return
        val placement = page.substringAfter("placement=")
        bridge.execute {
            js(web, "AndroidOfferViewerJavascriptInterface", "pageReady")
            if (placement in inventory.rewards) js(web, "AndroidOfferViewerJavascriptInterface", "payoutComplete")
        }
    }

    internal fun evaluate(web: ShadowWebView, script: String) {
        scripts += script
        bridge.execute { answer(web, script) }
    }

    /** Calls [method] of the library's JS interface [obj] on the bridge thread, as the core JS does. */
    fun call(obj: String, method: String, vararg args: Any?): Any? = bridge.submit<Any?> { js(core!!, obj, method, *args) }.get()

    private fun js(web: ShadowWebView, obj: String, method: String, vararg args: Any?): Any? {
        val target = web.getJavascriptInterface(obj) ?: error("No JS interface $obj")
        return target.javaClass.methods.first {
            it.name == method && it.parameterCount == args.size && it.isAnnotationPresent(JavascriptInterface::class.java)
        }.invoke(target, *args)
    }

    private fun answer(web: ShadowWebView, script: String) {
        val name = Regex("""\(\s*["']([^"']*)["']""").find(script)?.groupValues?.get(1).orEmpty()
        fun init(method: String, vararg args: Any?) = js(web, "HYPRInitListener", method, *args)
        fun placements(method: String, vararg args: Any?) = js(web, "HYPRPlacementListener", method, *args)
        fun presentation(method: String, vararg args: Any?) = js(web, "HYPRPresentationListener", method, *args)
        fun offer(placement: String, type: String = "web") = JSONObject().put("id", "offer-$placement").put("type", type)
            .put("catalog_frame_url", "$url/embedded_offers/player?placement=$placement").put("preload_player_url", "$url/embedded_offers/preload?placement=$placement")
            .put("reward_token", placement).put("webview_timeout", 60).toString()
        when {
            "new InitializationController" in script -> {
                val answer = inventory.cores[versions[web]] ?: "no core"
                when {
                    answer == "placements" -> {
                        init("initializeOMSDK", "$url/omsdk.js", "CorePartner", "1.0")
                        init("setDurationUpdateEndpoint", "$url/duration")
                        init("initializationSuccessWithPlacements", inventory.placements, 1)
                        val placements = JSONArray(inventory.placements)
                        for (placement in (0 until placements.length()).map { placements.getJSONObject(it) }.filter { inventory.shows[it.getString("name")] == "mraid" }) {
                            js(web, "HYPRCacheListener", "onMraidOfferToPreload", offer(placement.getString("name"), "mraid"), placement.getString("name"), placement.getLong("id"), "{}")
                        }
                    }
                    answer == "406" -> init("initializationFailed", "406 Not Acceptable")
                    // The core throws: the WebView reports the uncaught error to its console, on the main thread.
                    answer == "throw" -> Handler(Looper.getMainLooper()).post {
                        web.webChromeClient.onConsoleMessage(ConsoleMessage("Uncaught TypeError: core failed", "core.js", 1, ConsoleMessage.MessageLevel.ERROR))
                    }
                    answer.startsWith("update ") -> answer.substringAfter(' ').toInt().let { init("updateJavascript", "$url/core.js?v=$it", it, 5) }
                    else -> init("initializationFailed", answer)
                }
            }
            "javascriptUpgradeFailed" in script -> init("initializationSuccessWithPlacements", inventory.placements, 1)
            "new ConsentController" in script -> consent += js(web, "HYPRNativeConsentController", "getConsentStatus") as Int
            "consentStatusChanged" in script -> consent += script.substringAfter('(').substringBefore(')').toInt()
            "HYPRPlacementController.loadAd" in script -> when (inventory.loads[name]) {
                "available" -> placements("onLoadAdSuccess", name, true)
                "expired" -> { placements("onLoadAdSuccess", name, true); placements("onAdExpired", name) }
                else -> placements("onLoadAdFailure", name, "no fill")
            }
            "HYPRPresentationController.showAd" in script -> {
                showing = name
                val required = """[{"Type":"${if (inventory.shows[name] == "badrequired") "Unknown" else "NaturalNumber"}","Title":"Age","Name":"age"}]"""
                when (inventory.shows[name]) {
                    "web" -> { presentation("showWebOffer", offer(name), "{}", 1L, "{}"); presentation("adStarted", name) }
                    "mraid" -> { presentation("showMraidOffer", offer(name, "mraid"), "{}", name, 1L, "{}"); presentation("adStarted", name) }
                    "noad" -> presentation("showNoAd", "{}")
                    "required", "badrequired" -> presentation("showRequiredInfo", required, "{}")
                    else -> presentation("adDisplayError", name, "no offer")
                }
            }
            "requiredInfoPresentationCompletedWithParams" in script -> { presentation("showWebOffer", offer(showing), "{}", 1L, "{}"); presentation("adStarted", showing) }
            "requiredInfoPresentationCancelled" in script || "adDismissed(false)" in script -> presentation("adCanceled", showing)
            "adRewarded()" in script -> inventory.rewards[showing]?.split(' ')?.let { presentation("adRewarded", showing, it[0], it[1]) }
            "adDismissed(true)" in script -> presentation("adFinished", showing)
        }
    }

    companion object {
        @Volatile
        var current: AdServer? = null
    }
}
