/*
 * Opens an OM SDK measurement session for one VAST video ad and exposes it through
 * AdSessionHandle. registerAdView drives the main path. The ad's verification entries become
 * script resources, and those, plus partner, script content and reference data, form a native
 * session context. From that context it creates the session, binds it to the view, makes ad and
 * media event objects, and sends a load event and then an impression. The session and event
 * objects stay in mutable fields that createVideoEvents and getAdSession read later and
 * onSessionFinished partly clears. The second constructor fills the same fields with providers
 * that zza reads instead.
 */
package app.adsession

import app.activity.tasks.OmSdk
import app.ads.vast.model.AdVerification
import app.ads.vast.model.VastAd
import app.omsdk.AdEvents
import app.omsdk.AdSession
import app.omsdk.AdSessionContextType
import app.omsdk.AdSessionImpl
import app.omsdk.CreativeType
import app.omsdk.ImpressionType
import app.omsdk.ObstructionPurpose
import app.omsdk.Owner
import app.omsdk.context.AdSessionConfiguration
import app.omsdk.context.AdSessionContext
import app.omsdk.context.OmPartner
import app.omsdk.context.VerificationScriptResource
import app.omsdk.internal.AdSessionRegistry
import app.omsdk.media.MediaEvents
import app.omsdk.media.Position
import app.omsdk.properties.MediaEventParams
import app.omsdk.publisher.AdSessionStatePublisher
import app.omsdk.view.ViewReference
import com.google.android.gms.internal.ads.zzbdp
import com.google.android.gms.internal.ads.zzcra
import com.google.android.gms.internal.ads.zzekr
import com.google.android.gms.internal.ads.zzeky
import com.google.android.gms.internal.ads.zzekz
import com.google.android.gms.internal.ads.zzewk
import com.google.android.gms.internal.ads.zzewm
import com.google.android.gms.internal.ads.zzexj
import com.google.android.gms.internal.ads.zzeyy
import com.google.android.gms.internal.ads.zzgjf
import com.google.android.gms.internal.ads.zzgjh
import com.google.android.gms.internal.ads.zzgju
import com.hyprmx.android.sdk.assert_.ThreadAssert
import com.hyprmx.android.sdk.utility.HyprMXLog
import android.content.Context
import android.view.View
import java.net.URL
import java.util.Collections

/**
 * AdSessionHandle implementation for OM SDK
 */
class OmAdSession : AdSessionHandle, zzewm {

    /**
     * All fields are typed Any because the two constructors store different kinds of objects in
     * them. Each method casts a field back to one constructor's type: the OM methods expect the
     * first constructor's values and zza expects the second's.
     */
    @JvmField
    val partner: Any
    @JvmField
    val jsContent: Any
    /**
     * Source of the verification entries used for the session context, and of the skippable flag
     * and linear duration used for the load event.
     */
    @JvmField
    val vastAd: Any
    /**
     * Checked to be at most 256 characters when the session context is built; null skips that
     * check.
     */
    @JvmField
    val customReferenceData: Any
    @JvmField
    val threadAssert: Any
    /**
     * Null until registerAdView creates a session; onSessionFinished sets it back to null.
     */
    @JvmField
    var adSession: Any? = null
    @JvmField
    var impressionEvents: Any? = null
    /**
     * Filled by registerAdView from the created session; while it is null, createVideoEvents
     * returns a no-op listener.
     */
    @JvmField
    var mediaEvents: Any? = null

    constructor(
        omPartner: OmPartner,
        omJSContent: String,
        vastAd: VastAd,
        customReferenceData: String,
        threadAssert: ThreadAssert
    ) {
        this.partner = omPartner
        this.jsContent = omJSContent
        this.vastAd = vastAd
        this.customReferenceData = customReferenceData
        this.threadAssert = threadAssert
    }

    // Here the fields hold providers of the zzewm graph instead of OM objects
    constructor(zzcra: zzcra, context: Context, s: String, zzbdp: zzbdp) {
        this.threadAssert = zzcra
        this.adSession = zzgjh.zza(context)
        this.impressionEvents = zzgjh.zza(zzbdp)
        this.mediaEvents = zzgjh.zza(s)
        // The partner and script content providers are built first because both the reference data
        // provider and the vastAd provider take them as inputs.
        val partnerProvider = zzgjf.zza(
            zzekr(zzcra.o)
        )
        this.partner = partnerProvider
        val jsContentProvider =
            zzgjf.zza(zzexj(zzcra.s0))
        this.jsContent = jsContentProvider
        val customReferenceDataProvider =
            zzgjf.zza(
                zzewk(
                    adSession as zzgju<Context>,
                    zzcra.p,
                    zzcra.N,
                    partnerProvider,
                    jsContentProvider,
                    zzeyy.zza()
                )
            )
        this.customReferenceData = customReferenceDataProvider
        // Combines the wrapped context, zzbdp and string with the three providers above; zza reads
        // this provider.
        this.vastAd = zzgjf.zza(
            zzekz(
                adSession as zzgju<Context>,
                impressionEvents as zzgju<zzbdp>,
                mediaEvents as zzgju<String>,
                customReferenceDataProvider,
                partnerProvider,
                jsContentProvider
            )
        )
    }

    override fun registerAdView(adView: View) {
        val creativeType = CreativeType.VIDEO
        val impressionType = ImpressionType.BEGIN_TO_RENDER
        val owner = Owner.NATIVE
        val mediaEventsOwner = owner
        // Each script resource of each verification entry may become one verification resource.
        val resources: List<AdVerification> = (vastAd as VastAd).adVerifications
        try {
            val context = createVerificationResources(resources)
            // Null means the script content was empty, so no session is created and adSession
            // keeps whatever value it already had.
            if (context == null) {
                HyprMXLog.e("OM AdSessionContext is null.")
            } else {
                OmSdk.Session.Helpers.checkNotNull(creativeType, "CreativeType is null")
                OmSdk.Session.Helpers.checkNotNull(impressionType, "ImpressionType is null")
                OmSdk.Session.Helpers.checkNotNull(owner, "Impression owner is null")
                // The configuration is fixed: video creative, impression at begin-to-render, and
                // native ownership of both impressions and media events.
                OmSdk.Session.Helpers.validateOwners(owner, creativeType, impressionType)
                val adSessionConfiguration =
                    AdSessionConfiguration(creativeType, impressionType, owner, mediaEventsOwner, false)
                adSession = AdSession.createAdSession(adSessionConfiguration, context)
                if (adSession == null) {
                    HyprMXLog.e("OM AdSession is null.")
                }
            }
        } catch (e: IllegalArgumentException) {
            // A validation or creation failure is only logged and the method continues; the later
            // steps act only when adSession is non-null.
            HyprMXLog.e("Error creating or configuring open measurement ad session: ${e.localizedMessage}")
        }

        // Registers the ad view on the session and releases it from any other session holding it
        val registeredSession = adSession as AdSession?
        if (registeredSession != null) {
            val sessionImpl = registeredSession as AdSessionImpl
            // A finished session is not bound to a new view.
            if (!sessionImpl.finished) {
                OmSdk.Session.Helpers.checkNotNull(adView, "AdView is null")
                // Binding the view it already has is skipped; a new view resets the publisher to
                // idle and records the change time in nanoseconds.
                if (sessionImpl.getAdView() !== adView) {
                    sessionImpl.adViewReference = ViewReference(adView)
                    val publisher = sessionImpl.publisher
                    publisher.lastStateChangeTime = System.nanoTime()
                    publisher.adState = AdSessionStatePublisher.AdState.AD_STATE_IDLE
                    // Iterates a read-only view of the registry and touches only sessions other
                    // than this one.
                    val sessions = Collections.unmodifiableCollection(AdSessionRegistry.instance.adSessions)
                    if (sessions != null && sessions.size > 0) {
                        for (other in sessions as Collection<AdSessionImpl>) {
                            if (other !== sessionImpl && other.getAdView() === adView) {
                                other.adViewReference.clear()
                            }
                        }
                    }
                }
            }
        }

        (adSession as AdSession?)?.let {
            try {
                // If AdEvents creation throws, MediaEvents is not attempted and mediaEvents keeps
                // its previous value; both exception kinds are logged.
                impressionEvents = AdEvents.createAdEvents(it)
                mediaEvents = MediaEvents.createMediaEvents(adSession as AdSession)
            } catch (e: IllegalStateException) {
                HyprMXLog.e("Error creating ad or video events with error msg - ${e.localizedMessage}")
            } catch (e: IllegalArgumentException) {
                HyprMXLog.e("Error creating ad or video events with error msg - ${e.localizedMessage}")
            }
        }

        // Runs whether or not a session or event objects were created.
        OmSdk.Session.Helpers.handleAdViewRegistered(this)

        try {
            (mediaEvents as MediaEvents?)?.let {
                // Skippable ads pass a skip offset taken from the linear duration divided by 1000,
                // e.g. 30000 gives 30.0, while non-skippable ads pass null. Both pass true as the
                // third argument and a standalone position.
                val mediaEventParams =
                    if ((vastAd as VastAd).isSkippable) {
                        val skipOffsetSeconds = (vastAd as VastAd).linear.duration.div(1000).toFloat()
                        val position = Position.STANDALONE
                        OmSdk.Session.Helpers.checkNotNull(position, "Position is null")

                        MediaEventParams(true, skipOffsetSeconds, true, position)
                    } else {
                        val position = Position.STANDALONE
                        OmSdk.Session.Helpers.checkNotNull(position, "Position is null")

                        MediaEventParams(false, null, true, position)
                    }
                // The load event is sent before the impression, and any exception here is logged
                // so the impression is still attempted.
                it.loaded(mediaEventParams)
            }
        } catch (e: Exception) {
            HyprMXLog.e("Error signaling ad load event with error msg - ${e.localizedMessage}")
        }

        // Sent only if AdEvents was created; its state and argument errors are logged.
        try {
            (impressionEvents as AdEvents?)?.sendImpression()
        } catch (e: IllegalStateException) {
            HyprMXLog.e("Error signaling impression with error msg - ${e.localizedMessage}")
        } catch (e: IllegalArgumentException) {
            HyprMXLog.e("Error signaling impression with error msg - ${e.localizedMessage}")
        }
    }

    override fun registerSession() {
        OmSdk.Session.Helpers.handleRegisterSession(this)
    }

    /**
     * The description argument is dropped; only the view and purpose reach the helper.
     */
    override fun addFriendlyObstruction(friendlyObstruction: View, purpose: ObstructionPurpose, description: String?) {
        OmSdk.Session.Helpers.handleAddFriendlyObstruction(this, friendlyObstruction, purpose)
    }

    override fun startSession() {
        OmSdk.Session.Helpers.handleStartSession(this)
    }

    override fun onSessionFinished(adSession: AdSession) {
        // Only the session reference is cleared. impressionEvents and mediaEvents keep their
        // objects, so createVideoEvents can still return a reporter afterwards.
        this.adSession = null
    }

    /**
     * Duration and volume go to the reporter for its start event, and the shared thread assert
     * lets each reporting call check the main thread. Without media events it returns
     * NoOpVideoEventListener(1).
     */
    override fun createVideoEvents(videoDuration: Float, videoVolume: Float): VideoEventListener {
        return (mediaEvents as MediaEvents?)?.let {
            VideoEventReporter(it, videoDuration, videoVolume, threadAssert as ThreadAssert)
        } ?: NoOpVideoEventListener(1)
    }

    override fun getAdSession(): AdSession? = adSession as AdSession?

    override final fun zza(): zzeky = (this.vastAd as zzgju<*>).zzb() as zzeky

    /**
     * Returns null without building anything when jsContent is empty. Otherwise it returns a
     * native context even if no resources survive conversion. Example: two entries with two and
     * one scripts give up to three resources, and a malformed URL drops only its own resource.
     */
    fun createVerificationResources(verificationParameters: List<AdVerification>): AdSessionContext? {
        val jsContentEmpty = (jsContent as String).length == 0
        var adSessionContext: AdSessionContext? = null
        if (!jsContentEmpty) {
            val list = arrayListOf<VerificationScriptResource>()
            for (element in verificationParameters) {
                for (script in element.javascriptResources) {
                    try {
                        val verificationScriptResource =
                            if (element.verificationParameters != null) {
                                val key = element.vendor
                                val resourceUrl = URL(script.url)
                                val params = element.verificationParameters
                                OmSdk.Session.Helpers.checkNotNullOrEmpty(key, "VendorKey is null or empty")
                                OmSdk.Session.Helpers.checkNotNull(resourceUrl, "ResourceURL is null")
                                OmSdk.Session.Helpers.checkNotNullOrEmpty(params, "VerificationParameters is null or empty")
                                VerificationScriptResource(key, resourceUrl, params)
                            } else {
                                val key = element.vendor
                                val resourceUrl = URL(script.url)
                                OmSdk.Session.Helpers.checkNotNullOrEmpty(key, "VendorKey is null or empty")
                                OmSdk.Session.Helpers.checkNotNull(resourceUrl, "ResourceURL is null")
                                VerificationScriptResource(key, resourceUrl, null)
                            }
                        list.add(verificationScriptResource)
                    } catch (ex: Exception) {
                        HyprMXLog.e("Error converting vast AdVerification to OM VerificationScriptResource - ${ex.localizedMessage}")
                    }
                }
            }

            val partner = this.partner as OmPartner
            val contentUrl = jsContent as String
            val customReferenceData = this.customReferenceData as String?
            OmSdk.Session.Helpers.checkNotNull(partner, "Partner is null")
            OmSdk.Session.Helpers.checkNotNull(contentUrl, "OM SDK JS script content is null")
            OmSdk.Session.Helpers.checkNotNull(list, "VerificationScriptResources is null")
            customReferenceData?.let {
                OmSdk.Session.Helpers.checkMaxLength(it, 256, "CustomReferenceData is greater than 256 characters")
            }
            // The script content string is passed as the content argument, and the second and
            // fifth arguments are null.
            adSessionContext = AdSessionContext(partner, null, contentUrl, list, null, customReferenceData, AdSessionContextType.NATIVE)
        }
        return adSessionContext
    }
}
