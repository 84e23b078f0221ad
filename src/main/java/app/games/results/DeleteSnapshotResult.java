/*
 * Status-only result for deleting a snapshot, whose getSnapshotId never returns an id.
 */
package app.games.results;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshots;

public final class DeleteSnapshotResult implements Snapshots.DeleteSnapshotResult {
    public final Status status;

    public DeleteSnapshotResult(Status status) {
        this.status = status;
    }

    @Override
    public final String getSnapshotId() {
        // Always null; no id is stored on this result.
        return null;
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }
}
