/*
 * Status-only result for loading a player's score; getStatus returns the constructor's Status, and
 * getScore never returns a score.
 */
package app.games.results;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class LoadPlayerScoreResult implements Leaderboards.LoadPlayerScoreResult {
    public final Status status;
    public LoadPlayerScoreResult(Status status) {
        this.status = status;
    }

    @Override
    public final LeaderboardScore getScore() {
        // Always null; callers must check getStatus before reading a score.
        return null;
    }

    @Override
    public final Status getStatus() {
        return status;
    }
}
