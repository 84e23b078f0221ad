/*
 * Abstract base over Games.zzb whose createFailedResult turns a failure Status into a
 * LeaderboardMetadataResult; the constructor passes only the client to the superclass.
 */
package app.games.results;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

public abstract class LeaderboardMetadataOperation extends Games.zzb {
    public LeaderboardMetadataOperation(GoogleApiClient googleApiClient, com.google.android.gms.internal.games.f_2 gamesApi) {
        super(googleApiClient);
    }

    @Override
    public Result createFailedResult(Status status) {
        // The result pairs this status with an empty leaderboard buffer rather than null.
        return new LeaderboardMetadataResult(status);
    }
}
