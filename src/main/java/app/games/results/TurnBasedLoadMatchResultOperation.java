/*
 * Abstract base over Games.zzb whose createFailedResult turns a failure Status into a
 * TurnBasedLoadMatchResult; the constructor passes only the client to the superclass.
 */
package app.games.results;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

public abstract class TurnBasedLoadMatchResultOperation extends Games.zzb {
    public TurnBasedLoadMatchResultOperation(GoogleApiClient googleApiClient, com.google.android.gms.internal.games.a0_2 gamesApi) {
        super(googleApiClient);
    }

    @Override
    public Result createFailedResult(Status status) {
        // The returned result has a null match, so only its status is meaningful.
        return new TurnBasedLoadMatchResult(status);
    }
}
