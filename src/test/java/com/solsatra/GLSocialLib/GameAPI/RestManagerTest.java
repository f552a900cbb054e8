/*
 * Checks the REST achievement reset. With an OAuth token cached for the Google account, the
 * library POSTs to the reset URL with an "OAuth <token>" header and passes a 200 body to the
 * engine. A 401 invalidates the cached token and reports one error, other statuses are reported as
 * errors, and a missing token fails without any request. Each test points the static reset URL at
 * a LoopbackServer, and the original is restored afterwards.
 */
package com.solsatra.GLSocialLib.GameAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.solsatra.GLSocialLib.LoopbackServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RestManagerTest extends GameAPITestBase {
    /**
     * Keeps the original URL before any test overwrites the static field, so restoreServer can put
     * it back.
     */
    private static final String RESET_URL = AchievementManager.GAME_API_RESET_ACHIEVEMENTS;

    @After
    public void restoreServer() {
        AchievementManager.GAME_API_RESET_ACHIEVEMENTS = RESET_URL;
    }

    @Test
    public void resetAchievementsPostsWithTheTokenAndHandsTheReplyToTheEngine() throws Exception {
        try (LoopbackServer server = new LoopbackServer()) {
            server.answer("/games/v1management/achievements/reset", 200, "{\"kind\":\"gamesManagement#achievementResetAllResponse\"}");
            // The static URL must point at the loopback server before ResetAchievements runs, so
            // the request stays local.
            AchievementManager.GAME_API_RESET_ACHIEVEMENTS = server.url() + "/games/v1management/achievements/reset";
            // The token is cached under "oauth2:" plus SIMPLE_SCOPE, which the library has picked
            // up by the time the reset is sent.
            addGoogleAccount("tok");
            initGamesAndPlus();
            calls.clear();

            GameAPIAndroidGLSocialLib.ResetAchievements();

            // The response body reaches the engine as the exact text the server sent. It is there
            // when ResetAchievements returns, with no looper idling.
            assertEquals(Arrays.asList("CompleteWithData:{\"kind\":\"gamesManagement#achievementResetAllResponse\"}"), calls);
            assertEquals("POST", server.requests.get(0).method);
            assertEquals("OAuth tok", server.requests.get(0).headers.get("Authorization"));
        }
    }

    @Test
    public void unauthorizedInvalidatesTheTokenAndReportsOneError() throws Exception {
        try (LoopbackServer server = new LoopbackServer()) {
            server.answer("/reset", 401, "{\"error\":\"invalid_token\"}");
            AchievementManager.GAME_API_RESET_ACHIEVEMENTS = server.url() + "/reset";
            Account account = addGoogleAccount("old");
            initGamesAndPlus();
            calls.clear();

            GameAPIAndroidGLSocialLib.ResetAchievements();

            // Exactly one error is reported for the 401, with the HTTP status line and the full
            // URL in its text.
            assertEquals(Arrays.asList("DidNotComplete:Rest Error:Error HTTP/1.1 401 Unauthorized when requesting person data from " + server.url() + "/reset"), calls);
            // The 401 also removes the cached token from AccountManager, so peekAuthToken returns
            // null.
            assertNull(AccountManager.get(RuntimeEnvironment.getApplication()).peekAuthToken(account, "oauth2:" + RestManager.SIMPLE_SCOPE));
        }
    }

    @Test
    public void otherStatusIsAnErrorAndNoTokenReportsItsError() throws Exception {
        try (LoopbackServer server = new LoopbackServer()) {
            server.answer("/reset", 500, "oops");
            AchievementManager.GAME_API_RESET_ACHIEVEMENTS = server.url() + "/reset";
            addGoogleAccount("tok");
            initGamesAndPlus();
            calls.clear();
            GameAPIAndroidGLSocialLib.ResetAchievements();
            // Clearing the helper's token directly makes the second reset fail before any request
            // is sent.
            GameAPIAndroidGLSocialLib.GetGameHelper().mToken = null;
            GameAPIAndroidGLSocialLib.ResetAchievements();

            assertEquals(Arrays.asList("DidNotComplete:Rest Error:Error HTTP/1.1 500 Internal Server Error when requesting person data from " + server.url() + "/reset",
                    "DidNotComplete:Rest Error:No auth token available"), calls);
            // Only the first, 500-answered request reached the server.
            assertEquals(1, server.requests.size());
        }
    }
}
