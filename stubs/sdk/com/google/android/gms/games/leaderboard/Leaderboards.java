// Stand-in for Google Play services (not here): leaderboards of the connected player, with the
// best score kept on the device. a(c,id) is getLeaderboardIntent, a(c) getAllLeaderboardsIntent,
// a(c,id,score) submitScoreImmediate. Each call throws as the services do when not connected.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public final class Leaderboards {
    /** a() is getStatus. */
    public interface SubmitScoreResult {
        Status a();
    }

    /**
     * Best scores live only in memory here, so they vanish with the process.
     */
    private final Map<String, Long> best = new HashMap<String, Long>();

    public Intent a(GoogleApiClient client, String leaderboardId) {
        client.getAccount();
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                .putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
    }

    public Intent a(GoogleApiClient client) {
        client.getAccount();
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
    }

    public PendingResult<SubmitScoreResult> a(GoogleApiClient client, String leaderboardId, long score) {
        String key = client.getAccount().name + "/" + leaderboardId;
        Long now = best.get(key);
        if (now == null || score > now)
            best.put(key, score);
        final Status status = new Status(0);
        return new PendingResult<SubmitScoreResult>(new SubmitScoreResult() {
            public Status a() { return status; }
        });
    }
}
