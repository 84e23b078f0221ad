/*
 * Status-carrying result for leaderboard metadata that exposes an empty buffer instead of null, so
 * code that iterates it finds zero entries.
 */
package app.games.results;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class LeaderboardMetadataResult implements Leaderboards.LeaderboardMetadataResult {
    public final Status status;

    public LeaderboardMetadataResult(Status status) {
        this.status = status;
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }

    @Override
    public final LeaderboardBuffer getLeaderboards() {
        // Each call builds a new buffer over an empty DataHolder, so there are zero leaderboards
        // and no shared instance.
        return new LeaderboardBuffer(DataHolder.empty(14));
    }

    /**
     * No-op: this object holds no buffer between calls.
     */
    @Override
    public final void release() {
    }
}
