/*
 * Tests each ad screen on its own. setUp takes the SessionController of a controller and wires a
 * DefaultPresentationController from its parts. Each test calls a show method with JSON shaped
 * like the answers of the core JS. The presentation controller fires an activity intent; started
 * builds that activity with Robolectric, and controller reaches the view controller through
 * AdState. Tests then click views, run the main looper or advance its clock, and read the last
 * script evaluated on the bridge WebView or the ad's own WebView to see what was reported. Small
 * local HTTP servers record pixel, duration and picture requests.
 */
package screenstest

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.os.Handler
import android.provider.CalendarContract
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.VideoView
import app.activity.tasks.AdState
import app.cache.init.HyprMXController
import app.core.JsBridge
import app.core.SessionController
import app.listeners.ForwardingViewControllerModule
import app.presentation.DefaultPresentationController
import app.ui.MraidBridge
import app.videoplayer.VideoPlayerView
import com.hyprmx.android.sdk.activity.HyprMXBaseFullScreenWebViewController
import com.hyprmx.android.sdk.activity.HyprMXNoOffersActivity
import com.hyprmx.android.sdk.activity.HyprMXOfferViewerActivity
import com.hyprmx.android.sdk.activity.HyprMXRequiredInformationActivity
import com.hyprmx.android.sdk.activity.HyprMXSeltaNexViewController
import com.hyprmx.android.sdk.activity.HyprMXVastViewController
import com.hyprmx.android.sdk.activity.HyprMXVideoPlayerActivity
import com.hyprmx.android.sdk.consent.ConsentStatus
import jsinterface.MraidEventListener
import androidx.test.platform.app.InstrumentationRegistry
import java.time.Duration
import java.time.Instant
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import server.CoreJsWebView
import video.player.VideoPreparedListener

/** The ad screens, started as DefaultPresentationController starts them from the JS answers. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CoreJsWebView::class])
class ScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var session: SessionController
    private lateinit var presentation: DefaultPresentationController

    @Before
    fun setUp() {
        // initialize is not called, so no core runs; tests check the scripts the screens send to
        // the bridge rather than any reply.
        val controller = HyprMXController(app, "distributor", "user", ConsentStatus.CONSENT_GIVEN)
        session = controller.applicationModule as SessionController
        // Every argument comes from the same session, so the presentation shares its JS engine,
        // scope, user id and client error controller.
        presentation = DefaultPresentationController(
            session, session.userId, session.clientErrorController, app, session.jsEngine,
            controller, session.platformData, session.powerSaveModeListener, session.threadAssert, session.scope
        )
    }

    /**
     * Runs what is queued on the main looper without moving the clock; tests that need timers to
     * fire use idleFor instead.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper (the IO threads go on meanwhile) until [done]. */
    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // Unlike pump, it stops at the deadline and then asserts, so a condition met on the last
        // pass still succeeds.
        while (!done() && System.currentTimeMillis() < end) { idle(); Thread.sleep(5) }
        assertTrue("timed out", done())
    }

    /** A local HTTP server on 127.0.0.1 that records the paths asked for (with the bodies posted) and answers [body]. */
    private fun serve(hits: MutableList<String> = mutableListOf(), body: ByteArray = ByteArray(0)) =
        com.sun.net.httpserver.HttpServer.create(java.net.InetSocketAddress("127.0.0.1", 0), 0).apply {
            // Each hit is the path with the posted body appended directly, for example /duration
            // followed by the JSON, which the duration test strips off by prefix. Port 0 lets the
            // system pick a free port, read back later through address.port.
            createContext("/") { ex -> hits += ex.requestURI.path + ex.requestBody.reader().readText(); ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) } }
            start()
        }

    /**
     * The bridge WebView is where the screens report back to the JS presentation controller, for
     * example adDismissed with true or false.
     */
    private fun lastJs(): String? = shadowOf((session.jsEngine as JsBridge).webview).lastEvaluatedJavascript

    private fun <T : Activity> started(type: Class<T>): T {
        // The start is posted to the main looper, so idle first. The assertion fails if a
        // different activity was started, and setup takes the activity through create, start and
        // resume.
        idle()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * extra is spliced in just before the closing brace, so it must begin with a comma, as in
     * ,"footer":{"enabled":true}.
     */
    private fun ad(type: String, extra: String = "") =
        """{"id":"ad1","type":"$type","catalog_frame_url":"http://127.0.0.1/offer","show_close_button":true$extra}"""

    /**
     * Throws if AdState holds no ad or the ad has no view controller yet.
     */
    private fun controller() = (AdState.ad as ForwardingViewControllerModule).viewController!!

    @Test
    fun webOfferShowsItsPageAndCloseReportsDismissed() {
        presentation.showWebOffer(ad("web"), "{}", 1L, "{}")
        val activity = started(HyprMXOfferViewerActivity::class.java)
        val controller = controller() as HyprMXBaseFullScreenWebViewController
        assertEquals("http://127.0.0.1/offer", shadowOf(controller.webView).lastLoadedUrl)

        controller.closeButton.performClick()
        idle()
        assertTrue(activity.isFinishing)
        // Closing from the button reports a finished dismissal, with true.
        assertEquals("HYPRPresentationController.adDismissed(true);", lastJs())
    }

    @Test
    fun thePagesDialogButtonRunsItsScriptAndItsCloseAdClosesTheAd() {
        presentation.showWebOffer(ad("web"), "{}", 1L, "{}")
        val activity = started(HyprMXOfferViewerActivity::class.java)
        val controller = controller() as HyprMXBaseFullScreenWebViewController
        // The ad page reaches native code through the JS interface registered under this name.
        val page = shadowOf(controller.webView).getJavascriptInterface("AndroidOfferViewerJavascriptInterface") as MraidEventListener
        page.presentDialog("""{"title":"Leave?","message":"Sure?","buttons":[{"name":"Stay","script":"stay()"},{"name":"Go","script":"go()"}]}""")
        idle()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Leave?", shadowOf(dialog).title)
        val buttons = shadowOf(dialog).view as ViewGroup
        assertEquals("Go", (buttons.getChildAt(1) as TextView).text)
        // Of the two buttons, the second child is Go; clicking it is expected to dismiss the
        // dialog and run its script in the ad's WebView.
        buttons.getChildAt(1).performClick()
        assertFalse(dialog.isShowing)
        assertEquals("go()", shadowOf(controller.webView).lastEvaluatedJavascript)

        // A close requested by the page ends like the close button: the screen finishes and
        // dismissed(true) is reported.
        page.closeAd()
        idle()
        assertTrue(activity.isFinishing)
        assertEquals("HYPRPresentationController.adDismissed(true);", lastJs())
    }

    @Test
    fun closeOnAnUnfinishedAdAsksWithItsCancellationDialog() {
        // With cancellation_dialog set, close asks first instead of closing.
        presentation.showWebOffer(ad("web", ""","cancellation_dialog":{"message":"Leave?","exit":"Exit","continue":"Stay"}"""), "{}", 1L, "{}")
        val activity = started(HyprMXOfferViewerActivity::class.java)
        val controller = controller() as HyprMXBaseFullScreenWebViewController
        controller.closeButton.performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Leave?", shadowOf(dialog).message)
        // The negative button keeps the ad open. Back then shows the dialog again, and its
        // positive button exits, reporting the dismissal and sending ad_closed to the page.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertFalse(activity.isFinishing)

        activity.onBackPressed()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
        assertEquals("HYPRPresentationController.adDismissed(true);", lastJs())
        assertTrue("ad_closed" in shadowOf(controller.webView).lastEvaluatedJavascript)
    }

    @Test
    fun pausingSendsAppPausedToThePageAndALostConnectionShowsTheDialog() {
        presentation.showWebOffer(ad("web"), "{}", 1L, "{}")
        val activity = started(HyprMXOfferViewerActivity::class.java)
        val webView = (controller() as HyprMXBaseFullScreenWebViewController).webView
        // Pausing through instrumentation runs the real lifecycle callbacks, which send app_paused
        // to the page.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity)
        idle()
        assertTrue("app_paused" in shadowOf(webView).lastEvaluatedJavascript)

        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // Clears the active network and calls onLost on every registered callback, as losing
        // connectivity would, to raise the no-internet dialog.
        connectivity.setActiveNetworkInfo(null)
        connectivity.networkCallbacks.forEach { it.onLost(ShadowNetwork.newInstance(1)) }
        idle()
        assertEquals(app.getString(com.hyprmx.android.R.string.hyprmx_no_internet_error_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }

    @Test
    fun mraidCalendarEventStartsTheInsertScreenAndAMalformedOneNothing() {
        presentation.showMraidOffer(ad("mraid"), "{}", "placement", 1L, "{}")
        val activity = started(HyprMXOfferViewerActivity::class.java)
        val mraid = shadowOf((controller() as HyprMXBaseFullScreenWebViewController).webView).getJavascriptInterface("mraidJSInterface") as MraidBridge
        // The start carries a -08:00 offset and is expected to become the UTC instant eight hours
        // later. The recurrence becomes an RRULE with FREQ=WEEKLY, INTERVAL=2, UNTIL in UTC basic
        // form, and daysInWeek 1 and 3 mapped to MO and WE.
        mraid.createCalendarEvent("""{"description":"Launch","start":"2026-12-24T09:00-08:00","end":"2026-12-24T18:00:00Z",
            "recurrence":{"frequency":"weekly","interval":2,"daysInWeek":[1,3],"expires":"2027-02-01T00:00Z"}}""")
        idle()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_INSERT, intent.action)
        assertEquals("Launch", intent.getStringExtra(CalendarContract.Events.TITLE))
        assertEquals(Instant.parse("2026-12-24T17:00:00Z").toEpochMilli(), intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))
        assertEquals(Instant.parse("2026-12-24T18:00:00Z").toEpochMilli(), intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0))
        assertEquals("FREQ=WEEKLY;INTERVAL=2;UNTIL=20270201T000000Z;BYDAY=MO,WE", intent.getStringExtra(CalendarContract.Events.RRULE))

        // Without a start, no insert screen is started and the ad stays open.
        mraid.createCalendarEvent("""{"description":"No start"}""")
        idle()
        assertEquals(null, shadowOf(app).nextStartedActivity)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aNewWindowOpensInTheClosableNavWebViewAndBackClosesItOnly() {
        presentation.showWebOffer(ad("web"), "{}", 1L, "{}")
        val activity = started(HyprMXOfferViewerActivity::class.java)
        val controller = controller() as HyprMXBaseFullScreenWebViewController
        val message = Handler(Looper.getMainLooper()).obtainMessage()
        // A message carrying a WebViewTransport, as WebView builds one for window.open. A true
        // result from onCreateWindow means the window was accepted and opened in navWebView.
        message.obj = controller.webView.WebViewTransport()
        assertTrue(controller.webView.webChromeClient!!.onCreateWindow(controller.webView, false, true, message))
        val nav = controller.navWebView!!
        // The transport receives the nav window's WebView, so the new page loads there.
        assertEquals(nav.webView, (message.obj as WebView.WebViewTransport).webView)
        // Only one nav window may be open at a time.
        assertFalse(controller.canOpenNavWebView())

        // Back closes only the nav window: it is detached at once and destroyed once the looper
        // runs, while the ad screen stays.
        activity.onBackPressed()
        assertEquals(null, controller.navWebView)
        assertEquals(null, nav.parent)
        idle()
        assertTrue(shadowOf(nav.webView).wasDestroyCalled())
        assertFalse(activity.isFinishing)

        // A link that is no web page leaves the window for the app that opens it.
        val next = controller.openNavWebView()!!
        // A web URL stays in the nav window, with loading not overridden. A page start with a
        // market: scheme is handed to an activity and closes the nav window.
        assertFalse(next.webViewClient.shouldOverrideUrlLoading(next.webView, "https://127.0.0.1/page"))
        next.webViewClient.onPageStarted(next.webView, "market://details?id=game", null)
        assertEquals("market://details?id=game", shadowOf(app).nextStartedActivity.dataString)
        assertEquals(null, controller.navWebView)
    }

    @Test
    fun aPageNotReadyInTimeShowsTheErrorDialogWhoseOkClosesTheAd() {
        presentation.showWebOffer(ad("web"), "{}", 1L, "{}")
        val activity = started(HyprMXOfferViewerActivity::class.java)
        // Nothing marks this page ready, so nine seconds on the clock are expected to bring up the
        // error dialog. Its negative button closes the ad with dismissed(false).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
        assertEquals("HYPRPresentationController.adDismissed(false);", lastJs())
    }

    @Test
    fun webTrafficOfferShowsHeaderAndTheTrampolinePages() {
        // The footer is enabled; the header shows its close button and a fixed title.
        presentation.showSeltanexOffer(ad("web_traffic", ""","footer":{"enabled":true}"""), "{}", 1L, "{}")
        started(HyprMXOfferViewerActivity::class.java)
        val controller = controller() as HyprMXSeltaNexViewController
        assertEquals(View.VISIBLE, controller.header.closeButton.visibility)
        assertEquals("Some websites", controller.header.title.text.toString())

        // A trampoline with two URLs starts progress tracking under its viewing id and loads the
        // first page. The finish button stays hidden until next reaches the last page.
        presentation.onTrampolineReceived("""{"viewing_id":"v1","urls":["http://127.0.0.1/p1","http://127.0.0.1/p2"]}""", "", "{}", "[]")
        idle()
        assertTrue(lastJs()!!.startsWith("HYPRPresentationController.startAdProgressTracking({ 'viewingID': 'v1'"))
        assertEquals("http://127.0.0.1/p1", shadowOf(controller.webView).lastLoadedUrl)
        assertEquals(View.GONE, controller.header.finishButton.visibility)
        controller.header.nextButton.performClick()
        assertEquals("http://127.0.0.1/p2", shadowOf(controller.webView).lastLoadedUrl)
        assertEquals(View.VISIBLE, controller.header.finishButton.visibility)
    }

    @Test
    fun webTrafficInViewPostsDurationUpdatesAsItsTrampolineSamplesThem() {
        val hits = java.util.concurrent.CopyOnWriteArrayList<String>()
        val server = serve(hits)
        session.endpointConfig.durationUpdateEndpoint = "http://127.0.0.1:${server.address.port}/duration"
        // Shows one screen with probability 0 and one with 1. Only v1 is expected to post, and two
        // seconds on its clock give two samples, with progress 1 and 2.
        for (probability in 0..1) {
            presentation.showSeltanexOffer(ad("web_traffic", ""","footer":{"enabled":true}"""), "{}", 1L, "{}")
            started(HyprMXOfferViewerActivity::class.java)
            presentation.onTrampolineReceived("""{"viewing_id":"v$probability","token":"t","probability_of_duration_update":$probability,"urls":[]}""", "", "{}", "[]")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        }
        until { hits.size == 2 }
        server.stop(0)
        // The path prefix is removed to parse each body; the results are sorted because the two
        // posts may arrive in either order.
        assertEquals(listOf("v1 1", "v1 2"), hits.map { JSONObject(it.removePrefix("/duration")).run { "${getString("viewing_id")} ${getString("progress")}" } }.sorted())
    }

    @Test
    fun vastOfferPlaysWithItsPixelsAndShowsTheSkipControlFromItsOffset() {
        val hits = java.util.concurrent.CopyOnWriteArrayList<String>()
        val server = serve(hits)
        val pixelServer = "http://127.0.0.1:${server.address.port}"
        // Commits the video to the cache as preloaded for ad1 before the show, so the player is
        // expected to use that asset's URL; runBlocking because the cache calls suspend.
        runBlocking { session.cacheApi.getOrCreateAsset("http://127.0.0.1/video.mp4").let { it.adsToPreloadIdSet.add("ad1"); session.cacheApi.commitAsset(it.assetUrl, it) } }
        // The impression and tracking pixels point at the local server; skipoffset is 5000 ms into
        // a 30000 ms video.
        val vast = """{"Ad":{"Impressions":[{"value":"$pixelServer/imp"}],"Linear":{"Duration":30000,"skipoffset":5000,
            "Trackings":[{"event":"start","value":"$pixelServer/start"},{"event":"skip","value":"$pixelServer/skip"}]}}}"""
        presentation.showVastOffer(ad("vast"), 1L, vast, "")
        started(HyprMXOfferViewerActivity::class.java)
        val controller = controller() as HyprMXVastViewController
        until { "/imp" in hits && "/start" in hits }
        assertEquals("http://127.0.0.1/video.mp4", shadowOf(controller.videoView).videoURIString)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        // At 400 ms the position is before the offset, so the skip control stays invisible.
        // Seeking to 5000 reaches the offset, the next 400 ms tick shows it, and clicking it fires
        // the skip pixel.
        assertEquals(View.INVISIBLE, controller.skipController.visibility)

        controller.videoView.seekTo(5000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertEquals(View.VISIBLE, controller.skipController.visibility)
        controller.skipController.performClick()
        until { "/skip" in hits }
        server.stop(0)
    }

    @Test
    fun mraidPlayVideoOpensThePlayerWhereTapTogglesControlsAndCompletionCloses() {
        presentation.showMraidOffer(ad("mraid"), "{}", "placement", 1L, "{}")
        started(HyprMXOfferViewerActivity::class.java)
        val webView = (controller() as HyprMXBaseFullScreenWebViewController).webView
        (shadowOf(webView).getJavascriptInterface("mraidJSInterface") as MraidBridge).playVideo("http://127.0.0.1/clip.mp4")
        // playVideo from MRAID starts the separate video player screen with that URL.
        val player = started(HyprMXVideoPlayerActivity::class.java)
        idle()
        val videoView = player.findViewById<VideoView>(com.hyprmx.android.R.id.hyprmx_video_view)
        assertEquals("http://127.0.0.1/clip.mp4", shadowOf(videoView).videoURIString)
        val controls = player.findViewById<View>(com.hyprmx.android.R.id.hyprmx_video_controller_root_view)
        // Controls start hidden, a tap on the player view shows them, and completion finishes the
        // player.
        assertEquals(View.INVISIBLE, controls.visibility)

        player.findViewById<View>(com.hyprmx.android.R.id.hyprmx_video_player_fragment_view).performClick()
        idle()
        assertEquals(View.VISIBLE, controls.visibility)

        shadowOf(videoView).onCompletionListener.onCompletion(null)
        idle()
        assertTrue(player.isFinishing)
    }

    @Test
    fun videoResumedFromAPositionStartsWhenItsSeekCompletesAndALaterSeekLeavesItPaused() {
        // Registers the clip as 5000 ms long, so prepare succeeds on the shadow player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/clip.mp4"), ShadowMediaPlayer.MediaInfo(5000, 0))
        val player = MediaPlayer().apply { setDataSource("http://127.0.0.1/clip.mp4"); prepare() }
        val view = VideoPlayerView(Channel(Channel.UNLIMITED)).apply { videoView = VideoView(app) }
        // Prepared with a resume position of 3000, the listener is expected to start playback once
        // the seek completes. A later seek on the paused player must leave it paused.
        VideoPreparedListener(view, 3000).onPrepared(player)
        shadowOf(player).invokeSeekCompleteListener()
        assertTrue(player.isPlaying)

        player.pause()
        player.seekTo(4000)
        shadowOf(player).invokeSeekCompleteListener()
        assertFalse(player.isPlaying)
    }

    @Test
    fun mraidStorePictureSavesThePicture() {
        // A real 2x2 PNG is served as the body, so the download decodes as a picture.
        val png = java.io.ByteArrayOutputStream().also { android.graphics.Bitmap.createBitmap(2, 2, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val server = serve(body = png)
        val resolver = shadowOf(app.contentResolver)
        val saved = java.io.ByteArrayOutputStream()
        resolver.setNextDatabaseIdForInserts(0)
        // Registers an output stream for the MediaStore image URI the insert is expected to
        // produce, so the downloaded bytes land in saved.
        resolver.registerOutputStream(android.net.Uri.parse("${android.provider.MediaStore.Images.Media.getContentUri(android.provider.MediaStore.VOLUME_EXTERNAL_PRIMARY)}/1"), saved)
        presentation.showMraidOffer(ad("mraid"), "{}", "placement", 1L, "{}")
        started(HyprMXOfferViewerActivity::class.java)
        val webView = (controller() as HyprMXBaseFullScreenWebViewController).webView
        (shadowOf(webView).getJavascriptInterface("mraidJSInterface") as MraidBridge).storePicture("http://127.0.0.1:${server.address.port}/pic.png")
        until { saved.size() > 0 }
        server.stop(0)
        // The display name is expected to be the last path segment of the picture URL.
        assertEquals("pic.png", resolver.insertStatements.last().contentValues.getAsString(android.provider.MediaStore.Images.Media.DISPLAY_NAME))
    }

    /**
     * One requirement of each kind: a date, a natural number limited to 13 to 99 with its own
     * invalid message, and a single-choice set with one value.
     */
    private val requirements = """[
        {"Type":"Date","Title":"Birthday","Name":"dob"},
        {"Type":"NaturalNumber","Title":"Age","Name":"age","min":13,"max":99,"invalid_answer_message":"Age 13 to 99"},
        {"Type":"SingleSelectSet","Title":"Gender","Name":"gender","Values":[{"Label":"Other","Value":"o"}]}]"""

    @Test
    fun requiredInformationSubmitsTheAnswersAndRejectsANumberOutOfRange() {
        presentation.showRequiredInfo(requirements, "{}")
        val activity = started(HyprMXRequiredInformationActivity::class.java)
        val date = activity.inputs["dob"] as EditText
        date.performClick()
        // Clicking the date field opens the picker; its positive button writes the picked date
        // into the field.
        activity.datePickerDialog!!.onClick(activity.datePickerDialog!!, DialogInterface.BUTTON_POSITIVE)
        (activity.inputs["age"] as EditText).setText("7")
        val gender = activity.inputs["gender"] as RadioGroup
        gender.check(gender.getChildAt(0).id)
        val form = gender.parent as ViewGroup
        // The submit button is the last child of the form that holds the inputs.
        val submit = form.getChildAt(form.childCount - 1)

        submit.performClick()
        // Age 7 is below the minimum of 13, so the requirement's own message is toasted and the
        // screen stays open.
        assertEquals("Age 13 to 99", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)

        (activity.inputs["age"] as EditText).setText("30")
        submit.performClick()
        idle()
        assertTrue(activity.isFinishing)
        // Strips the call around the argument to parse the submitted answers as JSON.
        val sent = lastJs()!!.removePrefix("HYPRPresentationController.requiredInfoPresentationCompletedWithParams(").removeSuffix(");")
        val answers = JSONObject(sent)
        assertEquals(30, answers.getInt("age"))
        assertEquals("o", answers.getString("gender"))
        // The submitted date must match the text the picker wrote into the field.
        assertEquals(date.text.toString(), answers.getString("dob"))
    }

    @Test
    fun requiredInformationBackReportsCancelled() {
        presentation.showRequiredInfo(requirements, "{}")
        val activity = started(HyprMXRequiredInformationActivity::class.java)
        // Back cancels the form, which is reported as requiredInfoPresentationCancelled.
        activity.onBackPressed()
        idle()
        assertTrue(activity.isFinishing)
        assertEquals("HYPRPresentationController.requiredInfoPresentationCancelled();", lastJs())
    }

    @Test
    fun noOffersShowsTheMessageAndCloseReportsDismissed() {
        // The title comes from no_ad.title; the first child of the root shows it, and the second
        // closes the screen.
        presentation.showNoAd("""{"no_ad":{"title":"Nothing for you","title_color":"FF0000"}}""")
        val activity = started(HyprMXNoOffersActivity::class.java)
        val root = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        val message = root.getChildAt(0) as TextView
        assertEquals("Nothing for you", message.text.toString())

        root.getChildAt(1).performClick()
        idle()
        assertTrue(activity.isFinishing)
        // Closing the no-offers screen reports an unfinished dismissal, with false.
        assertEquals("HYPRPresentationController.adDismissed(false);", lastJs())
    }
}
