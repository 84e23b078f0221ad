/*
 * Exercises the SDK's cache, preload, image and picture-storing work through one
 * SessionController, against a local HTTP server. Jobs run on the main looper and on IO threads.
 * await() keeps idling the looper and polling until a condition holds. onMain() runs a suspend
 * block in MainScope through that same loop. Journal files in filesDir are read directly to check
 * what reaches disk, and a second CacheController reads them back to model a restart.
 */
package cachetest

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.os.Looper.getMainLooper
import android.provider.MediaStore
import app.cache.MraidController
import app.core.JsBridge
import app.core.SessionController
import app.preload.AssetPathRetriever
import app.preload.CacheController
import app.preload.PreloadController
import app.sdk.tasks.AppUtils
import app.sdk.tasks.ImageCacheManager
import app.sdk.tasks.StorePictureManager.StoreError
import app.ui.Outcome
import com.hyprmx.android.sdk.assert_.DefaultThreadAssert
import com.hyprmx.android.sdk.utility.HyprMXProperties
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.util.DataSource

/** The cache, preload, image and picture jobs, run as SessionController joins them. */
@RunWith(RobolectricTestRunner::class)
class CacheTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()
    /**
     * 50,000 bytes repeating the values 0 to 250, so a truncated or misordered copy fails the byte
     * comparison.
     */
    private val video = ByteArray(50_000) { (it % 251).toByte() }
    /**
     * A real 4×3 PNG; its width of 4 identifies a correctly decoded bitmap in the image tests.
     */
    private val png = ByteArrayOutputStream().also {
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()
    /**
     * Counts requests to .png paths, so a test can tell a network fetch from a cache read.
     */
    private val imageHits = AtomicInteger()
    private lateinit var server: HttpServer
    private lateinit var base: String
    private lateinit var session: SessionController
    private val preload get() = session.preloadController as PreloadController
    private val mraid: MraidController get() = session.mraidController

    @Before
    fun setUp() {
        // Port 0 lets the system choose a free port, and base is then built from the port actually
        // bound.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        fun serve(path: String, body: ByteArray, delayMs: Long = 0) = server.createContext(path) { exchange ->
            if (path.endsWith(".png")) imageHits.incrementAndGet()
            // The slow paths wait 500 ms before answering, which keeps a download in flight long
            // enough to queue or cancel another job.
            Thread.sleep(delayMs)
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        serve("/video.mp4", video)
        serve("/image.png", png)
        serve("/slow.png", png, 500)
        serve("/slow.mp4", video, 500)
        server.start()
        base = "http://127.0.0.1:${server.address.port}"
        // Points the SDK's base URL at the local server.
        HyprMXProperties.baseUrl = base
        // Registers StatFs figures of 1000 blocks for the data directory, so size queries there
        // return nonzero values.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000)
        session = SessionController(ctx, "distributor", "user")
    }

    @After
    fun tearDown() = server.stop(0)

    /** Runs the main looper (and waits for the IO threads) until [done]. */
    private fun await(done: () -> Boolean) {
        // A 10-second deadline. Each pass runs pending main-looper tasks, then sleeps 5 ms so IO
        // threads can progress.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    private fun <T> onMain(block: suspend CoroutineScope.() -> T): T {
        // async queues the block on the main looper, which runs only while await idles it. Once
        // the block completes, runBlocking returns its value or rethrows its exception at once.
        val result = MainScope().async(block = block)
        await { result.isCompleted }
        return runBlocking { result.await() }
    }

    /**
     * The tests below use the "asset" and "vast" suffixes.
     */
    private fun journal(name: String) = File(ctx.filesDir, "hyprmx_cache_journal_internal_$name")

    @Test
    fun vastVideoIsCachedToDiskAndFoundAgainAfterRestart() {
        val url = "$base/video.mp4"
        // The cached file is expected under hyprmx_cache as the URL's MD5 plus ".0". The
        // MediaPlayer shadow is given info for that path with a duration of 1000.
        val file = File(ctx.filesDir, "hyprmx_cache/${AppUtils.md5(url)}.0")
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(1000, 0))
        onMain { session.cacheApi.initialize() }

        // The offer is committed first and awaited, so ad1 is in the ad cache before its asset is
        // cached.
        preload.commitVastOffer("""{"vast_tag_url":"$base/vast.xml","media_asset_url":"$url"}""", "ad1")
        await { session.cacheApi.getAdCache().containsKey("ad1") }
        preload.cacheVastAssetForOffer("ad1", url, false)
        await { session.cacheApi.findAssetForAdId("ad1")?.cacheComplete == true }
        // The journal is written on an IO thread after the asset is marked complete.
        await { journal("asset").run { exists() && "ad1" in readText() } }
        // Closing the first cache before the second one reads the same journals.
        session.cacheApi.close()

        // The restarted controller reuses the session's collaborators with a fresh MainScope and
        // learns its state only from the journals during initialize.
        val restarted = CacheController(
            clientErrorController = session.clientErrorController,
            context = ctx,
            networkController = session.networkController,
            scope = MainScope(),
            threadAssert = DefaultThreadAssert()
        )
        onMain { restarted.initialize() }
        assertEquals("$base/vast.xml", restarted.getAdCache()["ad1"]!!.url)
        val asset = restarted.findAssetForAdId("ad1")!!
        // The restored length is the full 50,000 bytes.
        assertEquals(video.size.toLong(), asset.length)
        // lastCacheDate is a UTC timestamp to the second: a four-digit year, month and day, "T",
        // the time, then "Z".
        assertTrue(asset.lastCacheDate!!, asset.lastCacheDate!!.matches(Regex("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ")))
        // The path is resolved through the restarted cache, and the file's contents must match the
        // served bytes exactly.
        val path = onMain { AssetPathRetriever(restarted, url, ctx).retrieveAssetFilePath() }
        assertArrayEquals(video, File(path!!).readBytes())
    }

    @Test
    fun aVideoJobCancelledByItsAdIdNeverRuns() {
        val cache = session.cacheApi as CacheController
        onMain { cache.initialize() }
        preload.cacheVastAssetForOffer("a", "$base/slow.mp4", false)
        // The job for "a" holds the cache's lock while it downloads, so the job for "b" waits.
        await { cache.findAssetForAdId("a") != null }
        // The job for "b" is queued behind the slow job for "a", so cancelling by ad id takes
        // effect before it starts.
        preload.cacheVastAssetForOffer("b", "$base/video.mp4", false)
        onMain { cache.cancelDownloads("b") }
        // A free mutex means "a" has finished and nothing else runs, so the absence of "b" is
        // final.
        await { !cache.mutex.isLocked }
        assertNull(cache.findAssetForAdId("b"))
    }

    @Test
    fun offerIsCommittedRetrievedRemovedAndTheCacheReset() {
        onMain { session.cacheApi.initialize() }
        // The bid of 3 is stored with the offer. Retrieving later with a new vast_tag_url must
        // merge the stored bid with the new URL and rewrite the journal.
        preload.commitVastOffer("""{"vast_tag_url":"$base/a.xml","bid":3}""", "ad2")
        await { journal("vast").exists() && journal("vast").readText().contains("ad2") }

        preload.retrieveVastOffer("""{"id":"ad2","vast_tag_url":"$base/b.xml"}""")
        val webView = shadowOf((session.jsEngine as JsBridge).webview)
        // The directive reaches the page as JavaScript evaluated in JsBridge's WebView, so the
        // test waits on the last evaluated script.
        await { webView.lastEvaluatedJavascript?.startsWith("HYPRPreloadController.cachedVastOfferWithDirective(") == true }
        val directive = webView.lastEvaluatedJavascript
        assertTrue(directive, directive.contains("\"bid\":3") && directive.contains("b.xml"))
        assertTrue(journal("vast").readText().contains("b.xml"))

        // Removal is checked twice: first in memory, then in the journal written afterwards.
        preload.removeVastOffer("ad2")
        await { !session.cacheApi.getAdCache().containsKey("ad2") }
        await { !journal("vast").readText().contains("ad2") }

        preload.commitVastOffer("""{"vast_tag_url":"$base/c.xml"}""", "ad3")
        await { session.cacheApi.getAdCache().containsKey("ad3") }
        // Reset returns true, empties the ad cache and deletes both journal files.
        assertTrue(preload.resetVastCache())
        assertTrue(session.cacheApi.getAdCache().isEmpty())
        assertFalse(journal("vast").exists() || journal("asset").exists())
    }

    @Test
    fun preloadedImageIsReadBackFromMemoryThenFromFile() {
        val url = "$base/image.png"
        val images = session.imageCache as ImageCacheManager
        preload.preloadPortraitImage(url, 4, 3, false)
        // An empty pendingUrls together with the bitmap in memory means the download has finished.
        await { images.memoryCache.containsKey(url) && images.pendingUrls.isEmpty() }

        val fromMemory = onMain { images.retrieveBitmap(url) } as Outcome.Success
        // With memory cleared, the second read must come from the file. imageHits staying at 1
        // shows neither read went to the network.
        images.memoryCache.clear()
        val fromFile = onMain { images.retrieveBitmap(url) } as Outcome.Success
        assertEquals(4, fromMemory.value.width)
        assertEquals(4, fromFile.value.width)
        assertEquals(1, imageHits.get())
    }

    @Test
    fun cancelledImageFetchReleasesItsUrl() {
        val url = "$base/slow.png"
        val images = session.imageCache as ImageCacheManager
        // slow.png delays 500 ms, so the URL is still pending when the job is cancelled.
        val job = MainScope().launch { images.downloadAndCacheImage(url) }
        await { url in images.pendingUrls }
        job.cancel()
        await { job.isCompleted }
        // A cancelled fetch must not leave its URL marked pending.
        assertFalse(url in images.pendingUrls)
    }

    @Test
    fun pictureIsStoredUnderItsServedNameAndBadOnesFail() {
        // HTTP header names have no case; this server sends "Content-disposition".
        server.createContext("/named") { exchange ->
            exchange.responseHeaders.add("content-disposition", "attachment; filename=\"image.png\"")
            // The header is added in lowercase, and the stored display name is still expected to
            // be "image.png".
            exchange.sendResponseHeaders(200, png.size.toLong())
            exchange.responseBody.use { it.write(png) }
        }
        val resolver = shadowOf(ctx.contentResolver)
        val saved = ByteArrayOutputStream()
        // Bytes written to the registered images content URI are captured in saved and decoded
        // below to confirm a PNG 4 pixels wide was stored.
        resolver.setNextDatabaseIdForInserts(0)
        resolver.registerOutputStream(
            Uri.parse("${MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)}/1"), saved
        )
        val stored = runBlocking { session.storePictureManager.storePicture("$base/named") }
        assertTrue("$stored", stored is Outcome.Success)
        val values = resolver.insertStatements.last().contentValues
        assertEquals("image.png", values.getAsString(MediaStore.Images.Media.DISPLAY_NAME))
        assertEquals("image/png", values.getAsString(MediaStore.Images.Media.MIME_TYPE))
        assertEquals(4, BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size()).width)

        // A body that is no image (null from BitmapFactory, as on a device) fails to decode; a 404
        // (no context serves it) fails to download.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        // Each input is paired with the failure expected for it. A string that is not a URL gives
        // INVALID_URI. The video bytes give FAILED_TO_DECODE. An unserved path answers 404 and
        // gives FAILED_TO_STORE_TO_DOWNLOAD. Only the error codes are compared.
        mapOf("not a url" to StoreError.INVALID_URI, "$base/video.mp4" to StoreError.FAILED_TO_DECODE, "$base/none.png" to StoreError.FAILED_TO_STORE_TO_DOWNLOAD).forEach { (url, error) ->
            assertEquals(url, error.code, (runBlocking { session.storePictureManager.storePicture(url) } as Outcome.Failure).code)
        }
    }

    @Test
    fun mraidPreloadWhosePageIsNeverReadyIsClearedOneReadyStays() {
        // Two MRAID offers, 7 and 8, each with a page-ready timeout of 2, which the looper times
        // below treat as seconds.
        for (id in 7L..8L) preload.onMraidOfferToPreload(
            """{"id":"m$id","type":"mraid","reward_token":"t","webview_timeout":60,
               "preload_player_url":"$base/preload","preloaded_mraid_page_ready_timeout":2}""",
            "placement$id", id, "{}"
        )
        await { mraid.getPreloadedWebView(7L) != null && mraid.getPreloadedWebView(8L) != null }
        val view = mraid.getPreloadedWebView(7L)!!
        // Only offer 8 signals that its page is ready.
        val ready = mraid.getPreloadedWebView(8L)!!.apply { pageReady() }

        // After 1 s of looper time, offer 7 is still inside its 2 s timeout and kept.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(view, mraid.getPreloadedWebView(7L))
        // At 3 s in total the timeout has passed: view 7 is dropped and sent to about:blank, while
        // the ready view 8 stays.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNull(mraid.getPreloadedWebView(7L))
        assertEquals("about:blank", shadowOf(view).lastLoadedUrl)
        assertEquals(ready, mraid.getPreloadedWebView(8L))
    }
}
