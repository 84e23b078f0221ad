/*
 * Status-only result for updating a turn-based match: getStatus returns the constructor's Status,
 * and getMatch never returns the updated match.
 */
package app.games.results;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;

public final class TurnBasedUpdateMatchResult implements TurnBasedMultiplayer.UpdateMatchResult {
    public final Status status;

    public TurnBasedUpdateMatchResult(Status status) {
        this.status = status;
    }

    @Override
    public final TurnBasedMatch getMatch() {
        // Always null; callers must check getStatus before reading a match.
        return null;
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }
}
