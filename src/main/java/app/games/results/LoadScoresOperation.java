/*
 * Abstract base over Games.zzb whose createFailedResult wraps a failure Status in a
 * LoadScoresResult; the constructor forwards only the client to the superclass.
 */
package app.games.results;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

public abstract class LoadScoresOperation extends Games.zzb {
    public LoadScoresOperation(GoogleApiClient googleApiClient, com.google.android.gms.internal.games.f_2 gamesApi) {
        super(googleApiClient);
    }

    @Override
    public Result createFailedResult(Status status) {
        // That result gives an empty score buffer and a null leaderboard.
        return new LoadScoresResult(status);
    }
}
