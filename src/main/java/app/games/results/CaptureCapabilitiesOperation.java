/*
 * Abstract base over Games.zzb whose createFailedResult turns a failure Status into a
 * CaptureCapabilitiesResult; the constructor passes only the client to the superclass.
 */
package app.games.results;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

public abstract class CaptureCapabilitiesOperation extends Games.zzb {
    public CaptureCapabilitiesOperation(GoogleApiClient googleApiClient, com.google.android.gms.internal.games.j0_2 gamesApi) {
        super(googleApiClient);
    }

    @Override
    public Result createFailedResult(Status status) {
        // On that result getCapabilities returns null, so callers must check the status first.
        return new CaptureCapabilitiesResult(status);
    }
}
