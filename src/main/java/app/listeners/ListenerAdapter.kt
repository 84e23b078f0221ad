/*
 * Lets one class stand in for many unrelated callback interfaces. Each constructor stores the
 * wrapped object in target and a numeric code in type, and each callback casts target to the class
 * it expects. Callbacks shared by several wrapped kinds, such as a, onComplete, then and accept,
 * branch on type to choose the cast and the work. A callback therefore works only on an instance
 * built by the matching constructor; any other pairing fails at the cast. Both fields are public
 * and mutable, so changing either after construction changes which branch runs.
 */
package app.listeners

import android.graphics.Bitmap
import android.os.Bundle
import android.os.RemoteException
import android.text.TextUtils
import android.webkit.WebView
import app.activity.tasks.AdWebViewClient
import app.analytics.ErrorEventListener
import app.api.ConnectionListener
import app.collections.CompactMap
import app.consent.ConsentProvider
import app.consent.ConsentSession
import app.messaging.TokenRequester
import app.storage.DirectoryProvider
import app.storage.StorageDirectories
import com.google.android.gms.ads.internal.overlay.zzl
import com.google.android.gms.ads.internal.zzi
import com.google.android.gms.auth.api.identity.SignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.AvailabilityException
import com.google.android.gms.common.api.internal.ListenerHolder
import com.google.android.gms.common.api.internal.RegistrationMethods
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.common.api.internal.zav
import com.google.android.gms.drive.MetadataBuffer
import com.google.android.gms.drive.events.OpenFileCallback
import com.google.android.gms.drive.events.zzn
import com.google.android.gms.games.internal.zzg
import com.google.android.gms.games.multiplayer.Invitation
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener
import com.google.android.gms.games.multiplayer.turnbased.OnTurnBasedMatchUpdateReceivedListener
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch
import com.google.android.gms.internal.ads.zzag
import com.google.android.gms.internal.ads.zzal
import com.google.android.gms.internal.ads.zzchj
import com.google.android.gms.internal.ads.zzcod
import com.google.android.gms.internal.ads.zzfhu
import com.google.android.gms.internal.auth_api.zzad
import com.google.android.gms.internal.auth_api.zzaf
import com.google.android.gms.internal.auth_api.zzak
import com.google.android.gms.internal.consent_sdk.zzct
import com.google.android.gms.internal.drive.zzch
import com.google.android.gms.internal.drive.zzfl
import com.google.android.gms.internal.measurement.zzr
import com.google.android.gms.measurement.internal.zzfj
import com.google.android.gms.measurement.internal.zzhv
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.hyprmx.android.sdk.activity.HyprMXBaseFullScreenWebViewController
import com.hyprmx.android.sdk.utility.HyprMXLog
import java.io.File
import java.io.IOException
import java.util.concurrent.ScheduledFuture

/**
 * Adapter for many callback interfaces; [type] tells what the wrapped [target] is
 * and which branch of a shared callback runs.
 */
class ListenerAdapter : AdWebViewClient.PageEventListener, zzcod, zzag, zzfhu, RemoteCall<Any, Any>, OnCompleteListener<Any?>,
    zzg.p_2<Any>, zzct<Any>, Continuation<Any?, Any?>, ConsentProvider, zzn<Any>, zzr, DirectoryProvider,
    ErrorEventListener {

    /**
     * Code 2: only zza(zzal) uses this target, forwarding the value to zzd.
     */
    constructor(target: zzchj) {
        this.type = 2
        this.target = target
    }
    /**
     * Dispatch code; the shared callbacks compare it against the constants set by the
     * constructors, and any unlisted value takes the else branch of each when.
     */
    @JvmField
    var type = 0
    /**
     * Wrapped object; only the no-argument constructor leaves it null, so any target-casting
     * callback on such an instance fails.
     */
    @JvmField
    var target: Any? = null

    override fun zza(value: zzal?) {
        (target as zzchj).zzd(value)
    }


    /*
    HyprMXBaseFullScreenWebViewController
     */

    constructor(controller: HyprMXBaseFullScreenWebViewController) {
        // Code 0: the page callbacks below cast target to this controller, except onPageStarted
        // and shouldOverrideUrlLoading, which do not read target.
        this.type = 0
        this.target = controller
    }


    override fun onPageFinished(url: String) {
        (target as HyprMXBaseFullScreenWebViewController).apply {
            // The main-thread check runs before logging or any other call; e() runs only when F()
            // is true, and K is called only if non-null, with the url and false.
            w().runningOnMainThread()
            HyprMXLog.d("onPageFinished for url - $url")

            if (F()) {
                e()
            }
            K?.a(url, false)
        }
    }

    /*
    ListenerHolder
     */

    constructor(holder: ListenerHolder<*>) {
        // Code 11: then() turns a successful task into a new drive zzg keyed by this holder's
        // listenerKey.
        this.type = 11
        this.target = holder
    }

    /*
    zzg
     */

    constructor(target: com.google.android.gms.internal.drive.zzg) {
        // Code 12: then() returns this same target on success.
        this.type = 12
        this.target = target
    }

    /*
    zzfl
     */

    constructor(target: zzfl) {
        // Code 13: a() takes its else branch and sends this target's b and c fields to
        // OpenFileCallback.onProgress.
        this.type = 13
        this.target = target
    }

    /*
    MetadataBuffer
    */

    constructor(buffer: MetadataBuffer) {
        this.type = 14
        this.target = buffer
    }

    /*
    zzag
     */

    constructor(target: com.google.android.gms.internal.consent_sdk.zzag) {
        // Code 10: zza() wraps this target in a new ConsentSession.
        this.type = 10
        this.target = target
    }

    /*
    StorageDirectories
     */

    constructor(directories: StorageDirectories) {
        // Code 18: the six directory getters below each return the matching property of this
        // target.
        this.type = 18
        this.target = directories
    }

    override fun getFilesDir(): File {
        return (target as StorageDirectories).filesDir
    }

    override fun getCacheDir(): File {
        return (target as StorageDirectories).cacheDir
    }

    override fun getTempDir(): File {
        return (target as StorageDirectories).tempDir
    }

    override fun getLogDir(): File {
        return (target as StorageDirectories).logDir
    }

    override fun getDataDir(): File {
        return (target as StorageDirectories).dataDir
    }

    override fun getRootDir(): File {
        return (target as StorageDirectories).rootDir
    }


    /*
    zzi
     */
    constructor(target: zzi) {
        // Code 3: the zza and zzb timing callbacks read this target's i field.
        this.type = 3
        this.target = target
    }

    /**
     * Reports elapsed time rather than the start: with startMillis 1000 and a current clock of
     * 1250, zzc receives 250. The value is negative if the clock moved back.
     */
    override fun zza(eventId: Int, startMillis: Long) {
        (target as zzi).i
            .zzc(eventId, System.currentTimeMillis() - startMillis)
    }

    /**
     * Same elapsed-time calculation as above, passing name through unchanged.
     */
    override fun zzb(eventId: Int, startMillis: Long, name: String?) {
        (target as zzi).i
            .zzg(eventId, System.currentTimeMillis() - startMillis, name)
    }

    /**
     * Invitation
     */

    constructor(invitation: Invitation) {
        // Code 6: a() delivers this invitation to an OnInvitationReceivedListener.
        this.type = 6
        this.target = invitation
    }

    /**
     * Codes 6, 7 and 8 choose the listener interface for the stored object; every other code, such
     * as 13, treats target as zzfl and sends its b and c fields to onProgress.
     */
    override fun a(receivedListener: Any) {
        when (type) {
            6 -> (receivedListener as OnInvitationReceivedListener).onInvitationReceived(target as Invitation)
            7 -> (receivedListener as OnTurnBasedMatchUpdateReceivedListener).onTurnBasedMatchReceived(target as TurnBasedMatch)
            8 -> (receivedListener as RealTimeMessageReceivedListener).onRealTimeMessageReceived(target as RealTimeMessage)
            else -> {
                val progress = target as zzfl
                (receivedListener as OpenFileCallback).onProgress(progress.b, progress.c)
            }
        }
    }

    constructor(target: zzaf) {
        // Code 9: the else branch of accept() reads this target's apiOptions as SignInOptions.
        this.type = 9
        this.target = target
    }

    constructor(manager: zav, callbacks: ConnectionListener) {
        // Code 5: onComplete() runs the connection-result update on this manager.
        this.type = 5
        this.target = manager
    }

    /**
     * Code 5 rebuilds the manager's per-API results, code 20 calls a() on its target, and any
     * other code, such as 21, cancels the stored future without interrupting it if it is already
     * running.
     */
    override fun onComplete(task: Task<Any?>) {
        when (type) {
            5 -> (target as zav).apply {
                // The lock is held for the whole update and released in finally, including on the
                // early return below.
                g.lock()
                try {
                    // When o is false the task result is dropped: p and s stay unchanged and
                    // waiters on j are not signalled.
                    if (!o) {
                        return
                    }

                    // On success every API in b gets RESULT_SUCCESS; the map is sized to b.size,
                    // so three APIs give three entries.
                    if (task.isSuccessful) {
                        p = CompactMap(b.size)
                        for (api in b.values) {
                            p[api.apiKey] = ConnectionResult.RESULT_SUCCESS
                        }
                    } else if (task.exception is AvailabilityException) {
                        val availabilityException = task.exception as AvailabilityException
                        // With m set, each API's own result is taken from the exception but
                        // replaced by ConnectionResult(16) when zav.b returns true for it; without
                        // m the exception's whole map is used.
                        if (m) {
                            p = CompactMap(b.size)
                            for (api in b.values) {
                                val apiKey = api.apiKey
                                val result =
                                    availabilityException.getConnectionResult(api)
                                if (zav.b(this, api, result)) {
                                    p.put(apiKey, ConnectionResult(16))
                                } else {
                                    p.put(apiKey, result)
                                }
                            }
                        } else {
                            p = availabilityException.zaj()
                        }
                        // s is derived from the new p by zav.d.
                        s = zav.d(this)

                    } else {
                        // Any other failure leaves no per-API results and sets s to
                        // ConnectionResult(8).
                        task.exception
                        p = CompactMap(0)
                        s = ConnectionResult(8)
                    }

                    // Entries from q are added over p, so a key present in both takes q's value,
                    // and s is derived again from the merged map.
                    this.q?.let {
                        p.putAll(it)
                        s = zav.d(this)
                    }

                    val connectionResult = s
                    // A null s leads to zav.e then zav.f; a non-null s clears o, so later
                    // completions return early, and is passed to f.zac.
                    if (connectionResult == null) {
                        zav.e(this)
                        zav.f(this)

                    } else {
                        o = false
                        f.zac(connectionResult)
                    }
                    // Wakes every thread waiting on j in both outcomes while the lock is still
                    // held.
                    j.signalAll()
                } finally {
                    g.unlock()
                }
            }
            20 -> {
                com.google.firebase.messaging.h_2.c
                (target as com.google.firebase.messaging.i_2.a_2).a()
            }
            else -> (target as ScheduledFuture<*>).cancel(false)
        }
    }

    constructor(requester: TokenRequester) {
        this.type = 19
        this.target = requester
    }

    @Throws(IOException::class)
    override fun then(task: Task<Any?>): Any? {
        when (type) {
            11 -> return (target as ListenerHolder<*>).let {
                zzch.j
                if (task.isSuccessful) {
                    com.google.android.gms.internal.drive.zzg(it.listenerKey)
                } else {
                    throw task.exception as Throwable
                }
            }
            12 -> return (target as com.google.android.gms.internal.drive.zzg).let {
                zzch.j
                if (task.isSuccessful) {
                    it
                } else {
                    throw task.exception as Throwable
                }
            }
        }

        // getResult(IOException) rethrows an IOException from the task as is; a null Bundle is
        // reported as SERVICE_NOT_AVAILABLE.
        val value = task.getResult(IOException::class.java) as Bundle?
            ?: throw IOException("SERVICE_NOT_AVAILABLE")

        // Fields are checked in a fixed order: registration_id wins over unregistered, which wins
        // over error. An error of "RST" throws INSTANCE_ID_RESET, any other error text becomes the
        // exception message, and a Bundle with none of the three throws SERVICE_NOT_AVAILABLE.
        val registrationId = value.getString("registration_id")
        if (registrationId != null) {
            return registrationId
        } else {
            val unregistered = value.getString("unregistered")
            if (unregistered != null) {
                return unregistered

            } else {
                val err = value.getString("error")
                if ("RST" == err) {
                    throw IOException("INSTANCE_ID_RESET")
                } else if (err != null) {
                    throw IOException(err)
                } else {
                    value.toString()
                    Throwable()
                    throw IOException("SERVICE_NOT_AVAILABLE")
                }
            }
        }
    }

    constructor(future: ScheduledFuture<*>) {
        // Code 21: onComplete() cancels this future.
        this.type = 21
        this.target = future
    }

    constructor() {
        // Code 22 with a null target; only callbacks that do not read target, such as
        // onPageStarted, can run on it.
        this.type = 22
    }

    /**
     * Chooses a logger from fwId and the two flags, then a message form from the list size. For
     * example fwId 5 with merged false and blurValure true picks zzk; fwId 3 or any unlisted id
     * picks zzi.
     */
    override fun zza(
        fwId: Int,
        str: String?,
        eventParamWrapper: List<String>,
        merged: Boolean,
        blurValure: Boolean
    ) {
        val logs = (target as zzfj).a_4.zzay()

        val logLevel = when (fwId) {
            1 -> logs.zzc()
            2 -> if (merged) logs.zzh() else if (!blurValure) logs.zze() else logs.zzd()
            4 -> logs.zzj()
            5 -> if (merged) logs.zzm() else if (!blurValure) logs.zzl() else logs.zzk()
            else -> logs.zzi()
        }

        // Up to three list entries are passed as arguments; an empty list, or one of four or more
        // entries, logs only str.
        when (eventParamWrapper.size) {
            1 -> logLevel.zzb(str, eventParamWrapper[0])
            2 -> logLevel.zzc(str, eventParamWrapper[0], eventParamWrapper[1])
            3 -> logLevel.zzd(str, eventParamWrapper[0], eventParamWrapper[1], eventParamWrapper[2])
            else -> logLevel.zza(str)
        }
    }

    /*
    zzfj
     */

    constructor(target: zzfj) {
        // Code 16: the logging zza above reads a_4 from this target.
        this.type = 16
        this.target = target
    }

    /*
    zzhv
     */
    constructor(target: zzhv) {
        // Code 17: logErrorEvent() records through this target.
        this.type = 17
        this.target = target
    }

    /**
     * A non-empty eventName goes to zzE as its last argument; a null or empty one uses zzC, which
     * takes no name. The "auto" and "_err" arguments are the same in both.
     */
    override fun logErrorEvent(eventName: String?, localizedname: String?, bundle: Bundle?) {
        if (!TextUtils.isEmpty(eventName)) {
            (target as zzhv).zzE("auto", "_err", bundle, eventName!!)

        } else {
            (target as zzhv).zzC("auto", "_err", bundle)
        }
    }


    constructor(builder: RegistrationMethods.Builder<*, *>) {
        // Code 4: accept() forwards to this builder's a.
        type = 4
        target = builder

    }

    /**
     * Code 4 passes client and completion source straight to the builder's registered call; other
     * codes, expected to be 9, wrap the completion source in a callback and send it to the
     * client's service with the sign-in options' zzf() value.
     */
    @Suppress("UNCHECKED_CAST")
    @Throws(RemoteException::class)
    override fun accept(
        client: Any,
        completionSource: Any
    ) {
        when (type) {
            4 -> (target as RegistrationMethods.Builder<Api.AnyClient, Any>).a
                .accept(client as Api.AnyClient, completionSource as TaskCompletionSource<Void>)
            else -> {
                val api = target as zzaf
                val callback =
                    com.google.android.gms.internal.auth_api.a_2(completionSource as TaskCompletionSource<Boolean>)
                ((client as zzak).service as zzad).zzc(callback, ((api.apiOptions) as SignInOptions).zzf())
            }
        }
    }

    constructor(message: RealTimeMessage) {
        // Code 8: a() delivers this message to a RealTimeMessageReceivedListener.
        type = 8
        target = message
    }


    /*
    TurnBasedMatch
    */
    constructor(match: TurnBasedMatch) {
        // Code 7: a() delivers this match to an OnTurnBasedMatchUpdateReceivedListener.
        type = 7
        target = match
    }


    constructor(target: com.google.firebase.messaging.i_2.a_2) {
        // Code 20: onComplete() calls a() on this target.
        type = 20
        this.target = target
    }

    /**
     * Builds a new ConsentSession on each call from a code-10 target, with null as its second
     * argument.
     */
    override fun zza(): Any {
        return ConsentSession(target as com.google.android.gms.internal.consent_sdk.zzag, null)
    }



    /*
    zzl
    */

    constructor(target: zzl) {
        // Code 1: zza(Boolean) calls zzK on this target's d.
        type = 1
        this.target = target
    }

    /**
     * Does nothing when d is null.
     */
    override fun zza(booleanFlag: Boolean) {
        (target as zzl).d?.zzK()
    }


    /**
     * Logs the failure, then calls d(true) on the code-0 controller.
     */
    override fun onReceivedError(webView: WebView, errorCode: Int, description: String, failingUrl: String) {
        HyprMXLog.e("onReceivedError called with description - $description for url - $failingUrl")
        (target as HyprMXBaseFullScreenWebViewController).d(true)
    }

    /**
     * Reads nothing from target, so it works for any code; page-start handling is delegated with
     * the web view's context.
     */
    override fun onPageStarted(webView: WebView, url: String, favicon: Bitmap?) {
        HyprMXLog.d("onPageStarted for url: $url")
        val context = webView.context
        AdWebViewClient.PageEventListener.Defaults.handlePageStarted(context, url)
    }

    override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
        // Passes this adapter as the listener to the shared default URL handling.
        return AdWebViewClient.PageEventListener.Defaults.shouldOverrideUrlLoading(this, webView, url)
    }

    /**
     * Calls closeNavWebView(false) on the code-0 controller once the page becomes visible.
     */
    override fun onPageCommitVisible(webView: WebView) {
        (target as HyprMXBaseFullScreenWebViewController).closeNavWebView(false)
    }
}
