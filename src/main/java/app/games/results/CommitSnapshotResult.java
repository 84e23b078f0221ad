/*
 * Status-only result for committing a snapshot: getStatus returns the Status passed to the
 * constructor, and getSnapshotMetadata never returns metadata.
 */
package app.games.results;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.Snapshots;

public final class CommitSnapshotResult implements Snapshots.CommitSnapshotResult {
    public final Status status;

    public CommitSnapshotResult(Status status) {
        this.status = status;
    }

    @Override
    public final SnapshotMetadata getSnapshotMetadata() {
        // Always null; callers must check getStatus before reading metadata.
        return null;
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }
}
