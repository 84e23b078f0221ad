/*
 * Abstract base over Games.zzb whose createFailedResult turns a failure Status into a
 * LoadPlayersResult, which exposes an empty player buffer.
 */
package app.games.results;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

public abstract class LoadPlayersOperation extends Games.zzb {
    public LoadPlayersOperation(GoogleApiClient googleApiClient) {
        super(googleApiClient);
    }

    @Override
    public Result createFailedResult(Status status) {
        // The status travels with an empty buffer, never null.
        return new LoadPlayersResult(status);
    }
}
