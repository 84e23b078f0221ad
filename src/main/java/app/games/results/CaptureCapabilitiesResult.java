/*
 * Status-only result for a capabilities request: getStatus returns the constructor's Status, and
 * getCapabilities never returns data.
 */
package app.games.results;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.video.VideoCapabilities;
import com.google.android.gms.games.video.Videos;

public final class CaptureCapabilitiesResult implements Videos.CaptureCapabilitiesResult {
    public final Status status;

    public CaptureCapabilitiesResult(Status status) {
        this.status = status;
    }

    @Override
    public final VideoCapabilities getCapabilities() {
        // Always null, so callers must read getStatus before touching capabilities.
        return null;
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }
}
