/*
 * Abstract base over Games.zzb whose createFailedResult turns a failure Status into a
 * LoadSnapshotFailedResult; only the client is passed to the superclass.
 */
package app.games.results;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

public abstract class LoadSnapshotOperation extends Games.zzb {
    public LoadSnapshotOperation(GoogleApiClient googleApiClient, com.google.android.gms.internal.games.u_2 gamesApi) {
        super(googleApiClient);
    }

    @Override
    public Result createFailedResult(Status status) {
        // Returns LoadSnapshotFailedResult, a different naming from the other operations in this
        // package.
        return new LoadSnapshotFailedResult(status);
    }
}
