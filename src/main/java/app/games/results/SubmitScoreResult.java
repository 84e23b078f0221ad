package app.games.results;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;

public final class SubmitScoreResult implements Leaderboards.SubmitScoreResult {
    public final Status status;

    public SubmitScoreResult(Status status) {
        this.status = status;
    }

    @Override
    public final ScoreSubmissionData getScoreData() {
        // Empty submission data, not null, so callers can read it without a null check.
        return new ScoreSubmissionData(DataHolder.empty(14));
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }

    @Override
    public final void release() {
    }
}
