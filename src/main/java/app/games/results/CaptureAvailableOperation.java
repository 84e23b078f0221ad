/*
 * Abstract base over Games.zzb whose createFailedResult wraps a failure Status in a
 * CaptureAvailableResult; only the client is passed to the superclass.
 */
package app.games.results;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

public abstract class CaptureAvailableOperation extends Games.zzb {
    public CaptureAvailableOperation(GoogleApiClient googleApiClient, com.google.android.gms.internal.games.j0_2 gamesApi) {
        super(googleApiClient);
    }

    @Override
    public Result createFailedResult(Status status) {
        // The result reports this status, and isAvailable on it returns false.
        return new CaptureAvailableResult(status);
    }
}
