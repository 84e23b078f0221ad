/*
 * Status-only result for loading a turn-based match: getStatus returns the constructor's Status,
 * and getMatch never returns a match, so callers must branch on the status.
 */
package app.games.results;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;

public final class TurnBasedLoadMatchResult implements TurnBasedMultiplayer.LoadMatchResult {
    public final Status status;

    public TurnBasedLoadMatchResult(Status status) {
        this.status = status;
    }

    @Override
    public final TurnBasedMatch getMatch() {
        // Always null; check getStatus before reading a match.
        return null;
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }
}
