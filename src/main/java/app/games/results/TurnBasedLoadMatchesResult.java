/*
 * Status-carrying result for loading turn-based matches. It exposes a response built from an empty
 * Bundle rather than null, so callers can query it without a null check.
 */
package app.games.results;

import android.os.Bundle;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.multiplayer.turnbased.LoadMatchesResponse;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;

public final class TurnBasedLoadMatchesResult implements TurnBasedMultiplayer.LoadMatchesResult {
    public final Status status;

    public TurnBasedLoadMatchesResult(Status status) {
        this.status = status;
    }

    @Override
    public final LoadMatchesResponse getMatches() {
        // Each call builds a new response over a new empty Bundle; nothing is cached.
        return new LoadMatchesResponse(new Bundle());
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }

    /**
     * No-op: this object keeps no response to free.
     */
    @Override
    public final void release() {
    }
}
