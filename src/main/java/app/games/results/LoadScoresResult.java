/*
 * Status-carrying result for a scores request. Scores come back as an empty buffer rather than
 * null, while getLeaderboard returns null, so callers need a null check only for the leaderboard.
 */
package app.games.results;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class LoadScoresResult implements Leaderboards.LoadScoresResult {
    public final Status status;

    public LoadScoresResult(Status status) {
        this.status = status;
    }

    @Override
    public final LeaderboardScoreBuffer getScores() {
        // Each call builds a new buffer over an empty DataHolder, so zero scores and no shared
        // instance.
        return new LeaderboardScoreBuffer(DataHolder.empty(14));
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }

    @Override
    public final void release() {
    }

    @Override
    public final Leaderboard getLeaderboard() {
        // Always null, unlike getScores.
        return null;
    }
}
