// Stand-in for Google Play services (not here): achievements of the connected player, kept on the
// device. a(c,id,n) is incrementImmediate, a(c,id) revealImmediate, b(c,id) unlockImmediate,
// a(c) getAchievementsIntent. Each call throws as the services do when not connected.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Achievements {
    /** a() is getStatus. */
    public interface UpdateAchievementResult {
        Status a();
    }

    /**
     * Progress lives only in memory here, so it is lost when the process ends.
     */
    private final Set<String> unlocked = new HashSet<String>();
    private final Set<String> revealed = new HashSet<String>();
    private final Map<String, Integer> steps = new HashMap<String, Integer>();

    public PendingResult<UpdateAchievementResult> a(GoogleApiClient client, String id, int numSteps) {
        String key = client.getAccount().name + "/" + id;
        Integer now = steps.get(key);
        steps.put(key, (now == null ? 0 : now) + numSteps);
        return result(0);
    }

    public PendingResult<UpdateAchievementResult> a(GoogleApiClient client, String id) {
        revealed.add(client.getAccount().name + "/" + id);
        return result(0);
    }

    public PendingResult<UpdateAchievementResult> b(GoogleApiClient client, String id) {
        unlocked.add(client.getAccount().name + "/" + id);
        return result(0);
    }

    public Intent a(GoogleApiClient client) {
        client.getAccount();
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }

    private static PendingResult<UpdateAchievementResult> result(int statusCode) {
        final Status status = new Status(statusCode);
        return new PendingResult<UpdateAchievementResult>(new UpdateAchievementResult() {
            public Status a() { return status; }
        });
    }
}
