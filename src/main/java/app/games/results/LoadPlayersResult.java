/*
 * Status-carrying result for a players request that always exposes an empty player buffer, so
 * loops over it run zero times instead of failing on null.
 */
package app.games.results;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.Players;

public final class LoadPlayersResult implements Players.LoadPlayersResult {
    public final Status status;

    public LoadPlayersResult(Status status) {
        this.status = status;
    }

    @Override
    public final PlayerBuffer getPlayers() {
        // Each call builds a new buffer over an empty DataHolder; nothing is cached.
        return new PlayerBuffer(DataHolder.empty(14));
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }

    /**
     * No-op: no buffer is kept here to free.
     */
    @Override
    public final void release() {
    }
}
