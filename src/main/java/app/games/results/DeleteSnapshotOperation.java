/*
 * Abstract base over Games.zzb whose createFailedResult wraps a failure Status in a
 * DeleteSnapshotResult; the constructor forwards only the client to the superclass.
 */
package app.games.results;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

public abstract class DeleteSnapshotOperation extends Games.zzb {
    public DeleteSnapshotOperation(GoogleApiClient googleApiClient, com.google.android.gms.internal.games.u_2 gamesApi) {
        super(googleApiClient);
    }

    @Override
    public Result createFailedResult(Status status) {
        // That result's getSnapshotId is null, so only the status describes the outcome.
        return new DeleteSnapshotResult(status);
    }
}
