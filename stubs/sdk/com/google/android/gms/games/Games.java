// Stand-in for Google Play services' Games API (not here). Obfuscated member names as the callers
// use them: g = Achievements, j = Leaderboards, o = Players.
package com.google.android.gms.games;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {
    public static final Achievements g = new Achievements();
    public static final Leaderboards j = new Leaderboards();
    public static final Players o = new Players();

    /** b() is getCode. */
    public interface GetServerAuthCodeResult {
        String b();
    }

    /** The one-time code the account holds for the server client id, or null when it has none. */
    public static PendingResult<GetServerAuthCodeResult> getGamesServerAuthCode(GoogleApiClient client, String serverClientId) {
        final String code = GoogleAuthUtil.getToken(client.getContext(), client.getAccount(), "oauth2:server:client_id:" + serverClientId);
        return new PendingResult<GetServerAuthCodeResult>(new GetServerAuthCodeResult() {
            public String b() { return code; }
        });
    }

    public static String getCurrentAccountName(GoogleApiClient client) {
        return client.getAccount().name;
    }

    public static final class GamesOptions {
        private final boolean showConnectingPopup;

        private GamesOptions(boolean showConnectingPopup) { this.showConnectingPopup = showConnectingPopup; }

        public static Builder builder() { return new Builder(); }

        /** a(boolean) is setShowConnectingPopup, a() is build. */
        public static final class Builder {
            private boolean showConnectingPopup = true;

            public Builder a(boolean show) {
                showConnectingPopup = show;
                return this;
            }

            public GamesOptions a() { return new GamesOptions(showConnectingPopup); }
        }
    }
}
