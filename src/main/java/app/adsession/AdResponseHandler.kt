/*
 * Bundles many unrelated callback implementations into one class: each constructor sets a variant
 * number and fills the three untyped slots with that caller's objects. Each overridden method
 * casts the slots back to the types its own variant stored, so a method reached on an instance
 * from another constructor meets a failing cast or a null. The zza(Throwable) and zzb(Any?)
 * callbacks choose their work by variant. For variant 0 the class acts as an open measurement
 * session handle: startAdSession builds the session into primary, the start, obstruction and end
 * calls pass this object to SdkUtils.Om.Helper, and clearSession drops it.
 */
package app.adsession

import adtasks.AdLoadedTask
import adtasks.InterstitialLoadedTask
import adtasks.RequestComponent
import android.database.sqlite.SQLiteDatabase
import android.os.RemoteException
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import banner.BannerFailureTask
import com.android.billingclient.api.w_2
import com.android.billingclient.api.z_2
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.internal.util.zzr
import com.google.android.gms.ads.internal.zzs
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.internal.ads.q_2
import com.google.android.gms.internal.ads.y_2
import com.google.android.gms.internal.ads.zzbex
import com.google.android.gms.internal.ads.zzbjn
import com.google.android.gms.internal.ads.zzbsn
import com.google.android.gms.internal.ads.zzbso
import com.google.android.gms.internal.ads.zzbts
import com.google.android.gms.internal.ads.zzbtt
import com.google.android.gms.internal.ads.zzbvn
import com.google.android.gms.internal.ads.zzbxf
import com.google.android.gms.internal.ads.zzbxz
import com.google.android.gms.internal.ads.zzcgs
import com.google.android.gms.internal.ads.zzcgx
import com.google.android.gms.internal.ads.zzchi
import com.google.android.gms.internal.ads.zzcmr
import com.google.android.gms.internal.ads.zzcod
import com.google.android.gms.internal.ads.zzcvj
import com.google.android.gms.internal.ads.zzcwg
import com.google.android.gms.internal.ads.zzcxi
import com.google.android.gms.internal.ads.zzdiw
import com.google.android.gms.internal.ads.zzdjt
import com.google.android.gms.internal.ads.zzdpr
import com.google.android.gms.internal.ads.zzdvu
import com.google.android.gms.internal.ads.zzdvv
import com.google.android.gms.internal.ads.zzedb
import com.google.android.gms.internal.ads.zzedd
import com.google.android.gms.internal.ads.zzelf
import com.google.android.gms.internal.ads.zzeur
import com.google.android.gms.internal.ads.zzewj
import com.google.android.gms.internal.ads.zzezm
import com.google.android.gms.internal.ads.zzfcb
import com.google.android.gms.internal.ads.zzfdz
import com.google.android.gms.internal.ads.zzfqa
import com.google.android.gms.internal.ads.zzgjp
import com.hyprmx.android.sdk.utility.HyprMXLog
import interstitial.InterstitialFailureTask
import java.util.Objects
import om.AdSessionConfiguration
import om.OmAdSessionContext
import om.OmPartner
import org.json.JSONObject
import sdk.common.SdkUtils
import video.VideoEventTracker
import viewability.session.EventOwner
import viewability.session.ObstructionPurpose
import viewability.session.OmAdSession
import viewability.session.SessionContextType

/**
 * Serves several unrelated callers; [variant] tells which constructor was used and
 * therefore what [primary], [secondary] and [tertiary] hold.
 */
internal class AdResponseHandler :
    AdSessionHandle,
    zzbsn,
    MediationAdLoadCallback<MediationInterstitialAd, Any>,
    zzdvu,
    zzcod,
    zzfcb<Any?>,
    zzfqa<Any?> {

    /**
     * Decides which methods an instance can serve: 0 the session methods, 2 zza(), 3 onFailure and
     * onSuccess, 4 zzb(String), zzc and zza_4, 5 zza(Boolean), 6 zza(Any?), 7 and 8 zza(Throwable)
     * and zzb(Any?), 9 the fallback branch of zzb(Any?); no constructor assigns 1.
     */
    val variant: Int
    /**
     * Mutable because variant 0 later stores the OmAdSession here and variant 4 the Long from zzc;
     * both start null.
     */
    var primary: Any? = null
    /**
     * Never reassigned after construction; it holds the OmPartner for variant 0 and the
     * RequestComponent for variant 4.
     */
    val secondary: Any?
    var tertiary: Any? = null

    constructor(target: zzbtt?, callback: zzbts?, state: zzbso?) {
        variant = 2
        primary = target
        secondary = callback
        tertiary = state
    }

    /**
     * Slot order differs from the other constructors: the adapter goes to tertiary and the
     * callback to primary, matching the casts in onFailure and onSuccess.
     */
    constructor(adapter: zzbxz?, callback: zzbxf?, listener: zzbvn?) {
        variant = 3
        tertiary = adapter
        primary = callback
        secondary = listener
    }

    constructor(webView: zzcmr?, reporter: zzfdz?, store: zzedb?) {
        variant = 9
        primary = webView
        secondary = reporter
        tertiary = store
    }

    constructor(source: zzdpr?, view: zzcmr?, completion: zzchi?) {
        variant = 5
        primary = source
        secondary = view
        tertiary = completion
    }

    constructor(store: zzedb?, info: zzcgx?, value: String?) {
        variant = 6
        primary = store
        secondary = info
        tertiary = value
    }

    /**
     * The loader sits in tertiary because zza(Throwable) and zzb(Any?) lock on it and read its
     * fields.
     */
    constructor(loader: zzeur?, listener: zzelf?, component: zzcwg?) {
        variant = 7
        tertiary = loader
        primary = listener
        secondary = component
    }

    constructor(loader: zzewj?, listener: zzelf?, component: zzdjt?) {
        variant = 8
        tertiary = loader
        primary = listener
        secondary = component
    }

    /**
     * primary stays null until startAdSession stores the session.
     */
    constructor(omPartner: OmPartner, sessionData: String) {
        variant = 0
        secondary = omPartner
        tertiary = sessionData
    }

    /**
     * primary and tertiary stay null until zzc and zzb fill them.
     */
    constructor(component: RequestComponent?) {
        variant = 4
        secondary = component
    }

    /**
     * Expects tertiary to hold JSON with a boolean forVideo and an optional customData; forVideo
     * true makes JavaScript the video event owner, otherwise NONE.
     */
    override fun startAdSession(adView: View) {
        val sessionData = tertiary as String
        // Parsing sits outside the try, so malformed JSON or a missing forVideo throws
        // JSONException to the caller.
        val json = JSONObject(sessionData)
        val forVideo = json.getBoolean("forVideo")
        val customData = SdkUtils.Om.Helper.getStringOrNull(json, "customData")
        var videoEventsOwner = EventOwner.NONE
        if (forVideo) {
            videoEventsOwner = EventOwner.JAVASCRIPT
        }

        // Also outside the try: a View that is not a WebView throws ClassCastException here.
        val webView = adView as WebView
        // Only IllegalArgumentException is caught; when it is, primary keeps whatever it held
        // before and the error is logged.
        try {
            val partner = secondary as OmPartner?
            SdkUtils.Om.Helper.checkNotNull(partner, "Partner is null")
            SdkUtils.Om.Helper.checkNotNull(webView, "WebView is null")
            if (customData != null) {
                SdkUtils.Om.Helper.checkMaxLength(customData, 256, "CustomReferenceData is greater than 256 characters")
            }
            val context = OmAdSessionContext(
                partner,
                webView,
                null,
                null,
                null,
                customData,
                SessionContextType.HTML
            )

            // Impressions are always owned by JavaScript, so the check and configuration below run
            // on a fixed value.
            val impressionOwner = EventOwner.JAVASCRIPT
            SdkUtils.Om.Helper.checkNotNull(impressionOwner, "Impression owner is null")
            SdkUtils.Om.Helper.checkConfiguration(impressionOwner, null, null)
            val config = AdSessionConfiguration(null, null, impressionOwner, videoEventsOwner, false)

            primary = OmAdSession.create(config, context)

            if (primary == null) {
                HyprMXLog.e("OM AdSession is null.")
            }
        } catch (e: IllegalArgumentException) {
            HyprMXLog.e("Error creating or configuring open measurement ad session: ${e.localizedMessage}")
        }
        // Runs whether or not the session was created, so the helper can receive this handle while
        // primary is null.
        SdkUtils.Om.Helper.onSessionCreated(this)
    }

    override fun createVideoProperties(
        duration: Float,
        volume: Float
    ): VideoEventTracker = DefaultVideoEventTracker(1)

    /**
     * Variant 3: forwards the error's zza() value to the zzbxf callback; a RemoteException is
     * logged rather than thrown.
     */
    override fun onFailure(adError: AdError) {
        try {
            (primary as zzbxf).zzg(adError.zza())
        } catch (e: RemoteException) {
            zzcgs.zzg("", e)
        }
    }

    /**
     * Variant 3: a null ad is passed to the callback's zzf with a message and null is returned;
     * otherwise the ad goes into the adapter's c field before zze() runs, and a y_2 wrapping the
     * zzbvn listener is returned even if zze() threw RemoteException.
     */
    override fun onSuccess(result: MediationInterstitialAd?): Any? {
        var callback: y_2? = null
        if (result == null) {
            zzcgs.zzi("Adapter incorrectly returned a null ad. The onFailure() callback should be called if an adapter fails to load an ad.")
            try {
                (primary as zzbxf).zzf("Adapter returned null.")
            } catch (e: RemoteException) {
                zzcgs.zzg("", e)
            }
        } else {
            try {
                (tertiary as zzbxz).c = result
                (primary as zzbxf).zze()
            } catch (e: RemoteException) {
                zzcgs.zzg("", e)
            }
            callback = y_2(secondary as zzbvn?)
        }
        return callback
    }

    /**
     * Failure path for variants 7 and 8; every other variant ignores the throwable.
     */
    override fun zza(t: Throwable?) {
        when (variant) {
            7 -> {
                // The throwable becomes one error object first, and that same object goes to zzbT,
                // the failure task and the zzezm log.
                val error = (secondary as zzcwg).zzb().zzg(t)
                val loader = tertiary as zzeur
                // Both loader paths hold the loader's monitor, as the success path in zzb does, so
                // a success and a failure for one loader never interleave in this class.
                synchronized(loader) {
                    loader.j = null
                    (secondary as zzcwg).zza().zzbT(error)
                    val bannerFlag = zzbjn.zzfA
                    if (zzbex.zzc().zzb(bannerFlag)) {
                        loader.b.execute(BannerFailureTask(this, error))
                    }
                    loader.h.zzd(60)
                    zzezm.zza(error.zza, t, "BannerAdLoader.onFailure")
                    (primary as zzelf).zza_5()
                }
            }
            8 -> {
                val error = (secondary as zzdjt).zzb().zzg(t)
                val loader = tertiary as zzewj
                synchronized(loader) {
                    loader.h = null
                    (secondary as zzdjt).zza().zzbT(error)
                    val interstitialFlag = zzbjn.zzfC
                    // The two tasks run on loader.b only when the zzfC check passes; zzbT, the log
                    // and zza_5 run regardless.
                    if (zzbex.zzc().zzb(interstitialFlag)) {
                        loader.b.execute(InterstitialFailureTask(this, error))
                        loader.b.execute(w_2(this, error))
                    }
                    zzezm.zza(error.zza, t, "InterstitialAdLoader.onFailure")
                    (primary as zzelf).zza_5()
                }
            }
            else -> {
            }
        }
    }

    /**
     * Variant 4 builder step: requireNonNull throws NullPointerException before tertiary changes;
     * returning this allows chaining with zzc.
     */
    override fun zzb(value: String?): zzdvu {
        Objects.requireNonNull(value)
        tertiary = value
        return this
    }

    /**
     * The Long is boxed into primary, and zza_4 casts it back.
     */
    override fun zzc(value: Long): zzdvu {
        primary = value
        return this
    }

    /**
     * Success path chosen by variant: 7 attaches a banner view, 8 hands over an interstitial, any
     * other treats the result as a URL string.
     */
    override fun zzb(result: Any?) {
        when (variant) {
            7 -> {
                val ad = result as zzcvj
                val loader = tertiary as zzeur
                synchronized(loader) {
                    loader.j = null
                    // The container is emptied and the new view detached from any old parent
                    // first, because ViewGroup.addView throws IllegalStateException for a child
                    // that already has a parent.
                    loader.f.removeAllViews()
                    if (ad.zza() != null) {
                        val parent = ad.zza().parent
                        if (parent is ViewGroup) {
                            // Falls back to an empty name when zzm() is null, so the log line
                            // still builds.
                            var name: String? = ""
                            if (ad.zzm() != null) {
                                name = ad.zzm().zze()
                            }
                            zzcgs.zzi("Banner view provided from $name already has a parent view. Removing its old parent.")
                            parent.removeView(ad.zza())
                        }
                    }
                    val bannerFlag = zzbjn.zzfA
                    // The same zzfA check gates both the listener wiring and AdLoadedTask; the
                    // view is added and primary's zzb runs in both cases.
                    if (zzbex.zzc().zzb(bannerFlag)) {
                        val eventListener = ad.zzo()
                        eventListener.zza(loader.d)
                        eventListener.zzb(loader.e)
                    }
                    loader.f.addView(ad.zza())
                    (primary as zzelf).zzb(ad)
                    if (zzbex.zzc().zzb(bannerFlag)) {
                        val executor = loader.b
                        val loadListener = loader.d
                        executor.execute(AdLoadedTask(loadListener))
                    }
                    // Passes the ad's zzg() value, where the banner failure path passes 60.
                    loader.h.zzd(ad.zzg())
                }
            }
            8 -> {
                val ad: zzcxi = result as zzdiw
                val loader = tertiary as zzewj
                synchronized(loader) {
                    loader.h = null
                    val interstitialFlag = zzbjn.zzfC
                    if (zzbex.zzc().zzb(interstitialFlag)) {
                        val eventListener = ad.zzo()
                        eventListener.zza(loader.d)
                        eventListener.zzd(loader.e)
                    }
                    (primary as zzelf).zzb(ad)
                    // No view is attached for variant 8; when zzfC passes, two
                    // InterstitialLoadedTask posts with 0 and 1 follow primary's zzb.
                    if (zzbex.zzc().zzb(interstitialFlag)) {
                        loader.b.execute(InterstitialLoadedTask(this, 0))
                        loader.b.execute(InterstitialLoadedTask(this, 1))
                    }
                }
            }
            else -> {
                // The casts below need variant 9's slot layout: the zzcmr view, the zzfdz reporter
                // and the zzedb store.
                val url = result as String?
                if (!(primary as zzcmr).zzF().zzae) {
                    (secondary as zzfdz).zzb(url)
                } else {
                    // When zzF().zzae is true the URL is not sent to the reporter but stored as a
                    // zzedd record with the current time, the zzaB().zzb id, and network type 2
                    // when zzr.zzI accepts the view's context, else 1.
                    val currentTimeMillis = zzs.zzj().currentTimeMillis()
                    val requestId = (primary as zzcmr).zzaB().zzb
                    zzs.zzc()
                    val networkType = if (zzr.zzI((primary as zzcmr).context)) 2 else 1
                    val record = zzedd(currentTimeMillis, requestId, url, networkType)
                    (tertiary as zzedb).zze(record)
                }
            }
        }
    }

    /**
     * Wraps the message as AdError code 0 with domain "undefined" and reuses the AdError overload.
     */
    override fun onFailure(message: String) {
        onFailure(AdError(0, message, "undefined"))
    }

    /**
     * Variant 5: passes source.a.zza to the view's zzh() only when both are non-null;
     * completion.zzb() runs either way.
     */
    override fun zza(enabled: Boolean) {
        val source = primary as zzdpr
        val view = secondary as zzcmr
        val completion = tertiary as zzchi
        if (source.a.zza != null && view.zzh() != null) {
            view.zzh().zzc(source.a.zza)
        }
        completion.zzb()
    }

    override fun zza_4(): zzdvv {
        zzgjp.zzc(primary as Long?, Long::class.javaObjectType)
        zzgjp.zzc(tertiary as String?, String::class.java)
        return q_2(secondary as RequestComponent?, primary as Long?, tertiary as String?)
    }

    /**
     * Variant 6: schedules z_2 on store.c with the database, the string and the info, then returns
     * null at once, so the caller gets no result from the scheduled work.
     */
    override fun zza(database: Any?): Any? {
        val store = primary as zzedb
        val info = secondary as zzcgx?
        val value = tertiary as String?
        val sqLiteDatabase = database as SQLiteDatabase?
        store.c.execute(z_2(sqLiteDatabase, value, info))
        return null
    }

    /**
     * Variant 2: posts z_2 with the three slots to zzr.zza to run after 10000 ms, that is 10
     * seconds; nothing here cancels it.
     */
    override fun zza() {
        val target = primary as zzbtt?
        val callback = secondary as zzbts?
        val state = tertiary as zzbso?
        zzr.zza.postDelayed(z_2(target, callback, state), 10000L)
    }

    /**
     * The start, obstruction and end calls pass this handle to SdkUtils.Om.Helper, which can read
     * the session back through getSession().
     */
    override fun startSession() {
        SdkUtils.Om.Helper.startSession(this)
    }

    override fun getSession(): OmAdSession? {
        return primary as OmAdSession?
    }

    override fun addFriendlyObstruction(
        friendlyObstruction: View,
        purpose: ObstructionPurpose,
        description: String?
    ) {
        SdkUtils.Om.Helper.addFriendlyObstruction(this, friendlyObstruction, purpose)
    }

    override fun endSession() {
        SdkUtils.Om.Helper.endSession(this)
    }

    override fun clearSession(adSession: OmAdSession) {
        // Clears primary whatever session is passed, so getSession() returns null afterwards.
        primary = null
    }
}
