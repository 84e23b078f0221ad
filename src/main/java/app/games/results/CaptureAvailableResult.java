/*
 * Failure result that carries a Status and nothing else, so callers learn the outcome only from
 * getStatus.
 */
package app.games.results;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.video.Videos;

public final class CaptureAvailableResult implements Videos.CaptureAvailableResult {
    public final Status status;

    public CaptureAvailableResult(Status status) {
        this.status = status;
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }

    @Override
    public final boolean isAvailable() {
        // Fixed to false whatever the stored status says.
        return false;
    }
}
