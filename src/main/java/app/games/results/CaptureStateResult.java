/*
 * Status-only result for a capture-state request; the Status is fixed at construction and no state
 * object is ever supplied.
 */
package app.games.results;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.video.CaptureState;
import com.google.android.gms.games.video.Videos;

public final class CaptureStateResult implements Videos.CaptureStateResult {
    public final Status status;

    public CaptureStateResult(Status status) {
        this.status = status;
    }

    @Override
    public final CaptureState getCaptureState() {
        // Always null; callers must check getStatus before reading a state.
        return null;
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }
}
