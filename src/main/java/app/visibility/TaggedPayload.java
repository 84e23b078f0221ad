/*
 * Bundles a type tag with two untyped payload slots so one class can serve many unrelated
 * callbacks: billing, messaging RPC, mediation ad loading, caption tracks, a throwable-keyed list
 * cache and the view traversers. Each constructor sets the tag and fills the slots for its role,
 * and the interface methods cast the slots back to the types that role stored, so a method works
 * only on an instance built by the matching constructor. zza_5 and zza_7 branch on the tag to
 * choose between two roles; the other methods serve one role each.
 */
package app.visibility;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.billingclient.api.BillingResult;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.internal.util.zze;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.cloudmessaging.Rpc;
import com.google.android.gms.internal.ads.s0_2;
import com.google.android.gms.internal.ads.y_2;
import com.google.android.gms.internal.ads.zzahn;
import com.google.android.gms.internal.ads.zzahs;
import com.google.android.gms.internal.ads.zzaht;
import com.google.android.gms.internal.ads.zzajg;
import com.google.android.gms.internal.ads.zzakr;
import com.google.android.gms.internal.ads.zzatu;
import com.google.android.gms.internal.ads.zzatv;
import com.google.android.gms.internal.ads.zzax;
import com.google.android.gms.internal.ads.zzbkd;
import com.google.android.gms.internal.ads.zzbts;
import com.google.android.gms.internal.ads.zzbtt;
import com.google.android.gms.internal.ads.zzbvn;
import com.google.android.gms.internal.ads.zzbvy;
import com.google.android.gms.internal.ads.zzbwg;
import com.google.android.gms.internal.ads.zzcgs;
import com.google.android.gms.internal.ads.zzchl;
import com.google.android.gms.internal.ads.zzcjv;
import com.google.android.gms.internal.ads.zzckg;
import com.google.android.gms.internal.ads.zzcll;
import com.google.android.gms.internal.ads.zzclw;
import com.google.android.gms.internal.ads.zzcmh;
import com.google.android.gms.internal.ads.zzcmr;
import com.google.android.gms.internal.ads.zzeiz;
import com.google.android.gms.internal.ads.zzfcc;
import com.google.android.gms.internal.ads.zzfqa;
import com.google.android.gms.internal.ads.zzkb;
import com.google.android.gms.internal.ads.zzkc;
import com.google.android.gms.internal.ads.zzsu;
import com.google.android.gms.internal.ads.zztd;
import com.google.android.gms.internal.ads.zztz;
import com.google.android.gms.internal.ads.zzzo;
import com.google.android.gms.measurement.internal.zzjy;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.EnhancedIntentService;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import errors.ThrowableReference;

import rpc.RpcContinuations;

public class TaggedPayload implements Continuation, zzax, zzchl, MediationAdLoadCallback, zzatu, zzahs, zzfqa, zzfcc, OnCompleteListener {
    /**
     * Read by zza_5 and zza_7 to choose a branch.
     */
    public final int type;
    /**
     * Not final because zza fills it lazily; the type 13 constructor leaves it null.
     */
    public Object firstPayload;
    public final Object secondPayload;

    public TaggedPayload(Context context) {
        type = 3;
        secondPayload = context;
        firstPayload = null;
    }

    public TaggedPayload(BillingResult billingResult, List list) {
        type = 1;
        this.firstPayload = list;
        this.secondPayload = billingResult;
    }

    public TaggedPayload(Rpc rpc, Bundle bundle) {
        type = 2;
        this.firstPayload = rpc;
        this.secondPayload = bundle;
    }

            /**
             * Any tag other than 11 builds a ChildViewTraverser and a NestedViewTraverser that
             * delegates to it; 11 instead builds the map and reference queue that
             * getOrCreateErrorList relies on.
             */
            public TaggedPayload(int typeTag) {
                type = typeTag;
                if (typeTag != 11) {
                    ChildViewTraverser childViewTraverser = new ChildViewTraverser();
                    firstPayload = childViewTraverser;
                    Object nestedViewTraverser = new NestedViewTraverser(childViewTraverser);
                    this.secondPayload = nestedViewTraverser;
                    return;
                }
                firstPayload = new ConcurrentHashMap(16, 0.75f, 10);
                secondPayload = new ReferenceQueue();
            }

            public TaggedPayload(zzahs source, byte[] bytes) {
                type = 8;
                firstPayload = source;
                secondPayload = bytes;
            }

            public TaggedPayload(zzbtt holder, zzbts engine) {
                type = 4;
                secondPayload = holder;
                firstPayload = engine;
            }

            public TaggedPayload(zzbwg adapterWrapper, zzbvn callback) {
                type = 5;
                secondPayload = adapterWrapper;
                firstPayload = callback;
            }

            public TaggedPayload(zzckg client, zzatu delegate) {
                type = 6;
                firstPayload = client;
                secondPayload = delegate;
            }

            public TaggedPayload(zzclw client, zzahs delegate) {
                type = 7;
                firstPayload = client;
                secondPayload = delegate;
            }

            public TaggedPayload(Map map) {
                type = 9;
                firstPayload = "sendMessageToNativeJs";
                secondPayload = map;
            }

            public TaggedPayload(zzeiz owner, zzbkd payload) {
                type = 10;
                firstPayload = owner;
                secondPayload = payload;
            }

            public TaggedPayload(zzjy measurementState) {
                type = 13;
                secondPayload = measurementState;
            }

            public TaggedPayload(EnhancedIntentService enhancedIntentService, Intent intent) {
                type = 14;
                firstPayload = enhancedIntentService;
                secondPayload = intent;
            }

            public TaggedPayload(List list) {
                type = 12;
                firstPayload = list;
                // One slot per caption format; configureCaptionTracks fills them and
                // handleMetadata passes the array to zzsu.zzb.
                secondPayload = new zztz[list.size()];
            }

    @Override
    public File zza() {
        // On first call creates a File handle for a "volley" directory under the cache dir and
        // returns that same File afterwards; needs secondPayload to be the Context from the type 3
        // constructor.
        if (firstPayload == null) {
            firstPayload = new File(((Context) secondPayload).getCacheDir(), "volley");
        }
        return (File) firstPayload;
    }

    @Override
    public void zza_5() {
        switch (type) {
            // Tag 4 sets h and calls the engine's zzc inside a block synchronized on the holder's
            // a, so code locking on the same object sees both steps together.
            case 4:
                synchronized (((zzbtt) secondPayload).a) {
                    ((zzbtt) secondPayload).h = 1;
                    zze.zza("Failed loading new engine. Marking new engine destroyable.");
                    ((zzbts) firstPayload).zzc();
                }
                return;
            // Every other tag is handled as the type 10 pairing: the zzbkd payload is passed to
            // zze on the owner's a.
            default:
                ((zzeiz) firstPayload).a.zze((zzbkd) secondPayload);
                return;
        }
    }

            public List<Throwable> getOrCreateErrorList(Throwable throwable, boolean create) {
                // drop entries whose throwables have been collected
                while (true) {
                    Reference reference = ((ReferenceQueue) secondPayload).poll();
                    if (reference == null) {
                        break;
                    }
                    ((ConcurrentHashMap) firstPayload).remove(reference);
                }
                // This lookup key carries no queue and is discarded after the get; a
                // queue-registered key is stored only when a new list is put.
                List list = (List) ((ConcurrentHashMap) firstPayload).get(new ThrowableReference(throwable, null));
                // With create false the result is null when no list exists yet for the throwable.
                if (!create) {
                    return list;
                }
                if (list != null) {
                    return list;
                }
                // Because of putIfAbsent, two callers racing on the same throwable both get the
                // list that won, never two separate lists.
                Vector<Throwable> created = new Vector<>(2);
                List existing = (List) ((ConcurrentHashMap) firstPayload).putIfAbsent(new ThrowableReference(throwable, (ReferenceQueue) secondPayload), created);
                return existing == null ? created : existing;
            }

            public void configureCaptionTracks(zztd output, zzzo idGenerator) {
                // The slot array's length equals the format list size from the type 12
                // constructor, so the format at index i yields the track stored at index i.
                for (int i = 0; i < ((zztz[]) secondPayload).length; i++) {
                    // idGenerator.zza runs first on each pass, then zzb supplies the value for
                    // output.zza and zzc the value for the builder.
                    idGenerator.zza();
                    zztz track = output.zza(idGenerator.zzb(), 3);
                    zzkc format = (zzkc) ((List) firstPayload).get(i);
                    String mimeType = format.zzl;
                    // Only the two CEA caption mime types pass; the result and message go to
                    // zzajg.zzb.
                    boolean isCaptionMimeType = "application/cea-608".equals(mimeType) || "application/cea-708".equals(mimeType);
                    String mimeTypeText = String.valueOf(mimeType);
                    // String.valueOf turns a null mime type into "null", so the message then ends
                    // in "null"; only an empty mime type leaves the bare prefix.
                    zzajg.zzb(isCaptionMimeType, mimeTypeText.length() != 0 ? "Invalid closed caption mime type provided: ".concat(mimeTypeText) : new String("Invalid closed caption mime type provided: "));
                    // The builder copies the id, the mime type and four fields of the source
                    // format before zzD builds the format handed to the track.
                    zzkb builder = new zzkb();
                    builder.zza(idGenerator.zzc());
                    builder.zzj(mimeType);
                    builder.zze(format.zzd);
                    builder.zzd(format.zzc);
                    builder.zzB(format.zzD);
                    builder.zzl(format.zzn);
                    track.zza(builder.zzD());
                    ((zztz[]) secondPayload)[i] = track;
                }
            }

            public void handleMetadata(long time, zzakr data) {
                // Returns before any read when zzd reports fewer than 9, so the three reads below
                // run only with at least that many reported.
                if (data.zzd() < 9) {
                    return;
                }
                int code = data.zzv();
                int identifier = data.zzv();
                int dataType = data.zzn();
                // All three read values must equal the constants checked here; any mismatch drops
                // the data without calling zzsu.zzb.
                if (code != 434) {
                    return;
                }
                if (identifier != 1195456820) {
                    return;
                }
                if (dataType != 3) {
                    return;
                }
                zzsu.zzb(time, data, (zztz[]) secondPayload);
            }

    @Override // com.google.android.gms.ads.mediation.MediationAdLoadCallback
    public void onFailure(String message) {
        // Wraps the message as an AdError with code 0 and domain "undefined" so both failure paths
        // share one handler.
        onFailure(new AdError(0, message, "undefined"));
    }

    @Override
    public void onFailure(AdError adError) {
        // Logs the failure with the class name of the wrapper's b, then passes the error to the
        // callback's zzx, zzw and zzg in that order; a RemoteException from any of them skips the
        // rest and is only logged.
        try {
            String canonicalName = ((zzbwg) secondPayload).b.getClass().getCanonicalName();
            int code = adError.getCode();
            String message = adError.getMessage();
            String domain = adError.getDomain();
            zzcgs.zzd(new StringBuilder(String.valueOf(canonicalName).length() + 87 + String.valueOf(message).length() + String.valueOf(domain).length()).append(canonicalName).append("failed to loaded mediation ad: ErrorCode = ").append(code).append(". ErrorMessage = ").append(message).append(". ErrorDomain = ").append(domain).toString());
            ((zzbvn) firstPayload).zzx(adError.zza());
            ((zzbvn) firstPayload).zzw(adError.getCode(), adError.getMessage());
            ((zzbvn) firstPayload).zzg(adError.getCode());
        } catch (RemoteException e) {
            zzcgs.zzg("", e);
        }
    }

    @Override // com.google.android.gms.ads.mediation.MediationAdLoadCallback
    public Object onSuccess(Object result) {
        MediationInterstitialAd mediationInterstitialAd = (MediationInterstitialAd) result;
        // The loaded ad is stored on the wrapper before the callback's zzj; if that throws
        // RemoteException it is logged and the zzbvy around the callback is still returned.
        try {
            ((zzbwg) secondPayload).g = mediationInterstitialAd;
            ((zzbvn) firstPayload).zzj();
        } catch (RemoteException e) {
            zzcgs.zzg("", e);
        }
        return new zzbvy((zzbvn) firstPayload);
    }

    @Override
    public zzatv zza_4() {
        // Tag 6 builds a zzcjv from the client's fields, the delegate's own zza_4 result, the
        // client itself and a y_2 made from it.
        zzckg client = (zzckg) firstPayload;
        zzatu delegate = (zzatu) secondPayload;
        return new zzcjv(client.d, delegate.zza_4(), client.r, client.s, client, new y_2(client));
    }

    @Override
    public zzaht zza_7() {
        switch (type) {
            // Tag 7 mirrors zza_4, using the zzclw client and the zzahs delegate.
            case 7:
                zzclw client = (zzclw) firstPayload;
                zzahs delegate = (zzahs) secondPayload;
                return new zzcll(client.d, delegate.zza_7(), client.s, client.t, client, new y_2(client));
            // Any other tag is handled as type 8: the byte array is wrapped in zzahn and combined
            // with its length and the source's zza_7 result.
            default:
                zzahs source = (zzahs) firstPayload;
                byte[] bytes = (byte[]) secondPayload;
                int value = zzcmh.zzc;
                zzaht sourceResult = source.zza_7();
                zzahn wrapped = new zzahn(bytes);
                return new s0_2(wrapped, bytes.length, sourceResult);
        }
    }

    /**
     * Tag 9 calls zze on the target with the fixed "sendMessageToNativeJs" name and the stored
     * map.
     */
    @Override
    public void zzb(Object target) {
        ((zzcmr) target).zze((String) firstPayload, (Map) secondPayload);
    }

    @Override
    public Object then(Task task) {
        Rpc rpc = (Rpc) firstPayload;
        Bundle bundle = (Bundle) secondPayload;
        // Throws NullPointerException when no Rpc was stored.
        Objects.requireNonNull(rpc);
        if (task.isSuccessful()) {
            Bundle result = (Bundle) task.getResult();
            // Only a successful task whose result Bundle has the "google.messenger" key is
            // replaced, by the task from rpc.b(bundle) chained through onSuccessTask run inline;
            // every other task, failed or not, is returned unchanged.
            if (result != null && result.containsKey("google.messenger")) {
                task = rpc.b(bundle).onSuccessTask(Runnable::run, RpcContinuations.CONTINUATION);
            }
        }
        return task;
    }

    @Override
    public void zza(Throwable th) {
    }

    /**
     * Tag 14 forwards the stored intent and the finished task to the service's onStartCommand
     * lambda.
     */
    @Override
    public void onComplete(Task task) {
        ((EnhancedIntentService) firstPayload)._lambda$onStartCommand$1$EnhancedIntentService((Intent) secondPayload, task);
    }
}
