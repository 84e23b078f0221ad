/*
 * Abstract base over Games.zzb whose createFailedResult wraps a failure Status in a
 * LoadMatchFailedResult; the constructor forwards only the client to the superclass.
 */
package app.games.results;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

public abstract class TurnBasedLoadMatchOperation extends Games.zzb {
    public TurnBasedLoadMatchOperation(GoogleApiClient googleApiClient, com.google.android.gms.internal.games.e_2 gamesApi) {
        super(googleApiClient);
    }

    @Override
    public Result createFailedResult(Status status) {
        // Uses LoadMatchFailedResult, not the TurnBasedLoadMatchResult that
        // TurnBasedLoadMatchResultOperation returns.
        return new LoadMatchFailedResult(status);
    }
}
