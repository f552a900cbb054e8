/*
 * Checks what the Facebook wrapper reports to the engine through the shadow's recorded calls.
 * Signed out, each request ends in a single failure message. Signed in, friends data served by a
 * LoopbackServer reaches the engine as the exact text it sent. Permission states follow the
 * current AccessToken, and Init reports a deferred app link. The com.facebook.graph.url property
 * points requests at the loopback server, and it is reset with the token and app id around each
 * test.
 */
package com.solsatra.GLSocialLib.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.solsatra.GLSocialLib.LoopbackServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FacebookAndroidGLSocialLibTest {
    /**
     * The list is static on the shadow class and shared by every test, so setUp clears it first.
     */
    private static final List<String> calls = ShadowFacebookAndroidGLSocialLib.calls;

    @Before
    public void setUp() {
        calls.clear();
        // Each test starts with no token and no application id; the first test relies on this for
        // the can't-do-silent-login message.
        AccessToken.setCurrentAccessToken(null);
        FacebookSdk.setApplicationId(null);
        System.clearProperty("com.facebook.graph.url");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The instance is not kept; only its construction is needed before the static calls below.
        new FacebookAndroidGLSocialLib(activity, activity, new RelativeLayout(activity));
    }

    @After
    public void tearDown() {
        System.clearProperty("com.facebook.graph.url");
        AccessToken.setCurrentAccessToken(null);
    }

    /** Waits until the engine has been told n things. */
    private static void awaitCalls(int n) throws InterruptedException {
        // Waits up to 250 rounds of 20 ms, about 5 seconds, idling the main looper each round so
        // results posted from background requests are delivered. The last idle flushes anything
        // posted after the final check. If the count is never reached, it returns anyway and the
        // assertions fail.
        for (int i = 0; i < 250 && calls.size() < n; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void notSignedInEveryRequestAnswersTheEngine() throws Exception {
        FacebookAndroidGLSocialLib.Init();
        FacebookAndroidGLSocialLib.Login("public_profile,user_friends");
        FacebookAndroidGLSocialLib.RequestPermissions("user_friends");
        FacebookAndroidGLSocialLib.PostToWall("https://example.com/game", false);
        FacebookAndroidGLSocialLib.SendGameRequest("1,2", "Play with me", "Invite");
        FacebookAndroidGLSocialLib.HasPermission("user_friends");
        FacebookAndroidGLSocialLib.RequestFriendsData(0, 10, 64);
        FacebookAndroidGLSocialLib.RequestName();
        // Eight requests were made, so eight answers are awaited.
        awaitCalls(8);

        assertEquals("DataLoad:Init Finished - Can't do silent login", calls.get(0));
        // Login and RequestPermissions both end in RegisterLoginResponse errors; only the first
        // one's detail text is pinned.
        assertTrue(calls.get(1).startsWith("FailWithError:FacebookAndroidGLSocialLib: RegisterLoginResponse with error:Log in attempt failed"));
        assertTrue(calls.get(2).startsWith("FailWithError:FacebookAndroidGLSocialLib: RegisterLoginResponse with error:"));
        assertTrue(calls.get(3).startsWith("FailWithError:FacebookAndroidGLSocialLib: RegisterShareResponse with error:"));
        assertTrue(calls.get(4).startsWith("FailWithError:FacebookAndroidGLSocialLib: RegisterGameRequestResponse with error:"));
        // HasPermission without a session reports Active session null instead of a permission
        // state.
        assertEquals("FailWithError:Active session null", calls.get(5));
        assertEquals("FailWithError:FacebookAndroidGLSocialLib: An active access token must be used to query information about the current user.", calls.get(6));
        // RequestFriendsData and RequestName fail with the same message, so the last two entries
        // are equal.
        assertEquals(calls.get(6), calls.get(7));
        // Exactly eight entries, so no request reported twice.
        assertEquals(8, calls.size());
        assertFalse(FacebookAndroidGLSocialLib.IsLoggedIn());
        // Signed out, the token and uid getters return empty strings, not null.
        assertEquals("", FacebookAndroidGLSocialLib.GetAccessToken());
        assertEquals("", FacebookAndroidGLSocialLib.GetUid());
    }

    @Test
    public void signedInFriendsRequestReachesTheEngineAsTheReturnedData() throws Exception {
        try (LoopbackServer graph = new LoopbackServer()) {
            String friends = "{\"data\":[{\"id\":\"7\",\"name\":\"Ann\"}]}";
            graph.answer("/me/friends", 200, friends);
            System.setProperty("com.facebook.graph.url", graph.url());
            // Token "tok" for user 42, with user_friends granted and user_photos declined; setting
            // it directly is enough for IsLoggedIn and GetUid below.
            AccessToken.setCurrentAccessToken(new AccessToken("tok", "app", "42",
                    Arrays.asList("user_friends"), Collections.singletonList("user_photos")));

            // The 10 appears as limit=10 in the request URI; the 0 and 64 are not checked.
            FacebookAndroidGLSocialLib.RequestFriendsData(0, 10, 64);
            awaitCalls(1);

            assertEquals(Collections.singletonList("DataLoad:" + friends), calls);
            // The token travels as an access_token query parameter on the request URI.
            assertTrue(graph.requests.get(0).uri.contains("access_token=tok"));
            assertTrue(graph.requests.get(0).uri.contains("limit=10"));
            assertTrue(FacebookAndroidGLSocialLib.IsLoggedIn());
            assertEquals("42", FacebookAndroidGLSocialLib.GetUid());
        }
    }

    @Test
    public void permissionStatesFollowTheToken() {
        AccessToken.setCurrentAccessToken(new AccessToken("tok", "app", "42",
                Arrays.asList("user_friends"), Collections.singletonList("user_photos")));
        FacebookAndroidGLSocialLib.HasPermission("user_friends");
        FacebookAndroidGLSocialLib.HasPermission("user_photos");
        FacebookAndroidGLSocialLib.HasPermission("email");
        // Granted maps to approved, declined to declined, and a permission in neither list to not
        // asked. Each is reported before HasPermission returns, with no looper idling.
        assertEquals(Arrays.asList("DataLoad:approved", "DataLoad:declined", "DataLoad:not asked"), calls);
        // HasPermissionInternal returns a code instead of reporting to the engine; 2 is the code
        // for a permission never asked.
        assertEquals(2, FacebookAndroidGLSocialLib.HasPermissionInternal("email"));
    }

    @Test
    public void deferredAppLinkReachesTheEngine() throws Exception {
        try (LoopbackServer graph = new LoopbackServer()) {
            // Init with application id 555 queries /555/activities, and the applink_url field of
            // the reply is reported to the engine.
            graph.answer("/555/activities", 200, "{\"applink_url\":\"hohm://gift/1\"}");
            System.setProperty("com.facebook.graph.url", graph.url());
            FacebookSdk.setApplicationId("555");

            FacebookAndroidGLSocialLib.Init();
            // Two calls are awaited, the app link being one of them; it is found with contains
            // rather than by position.
            awaitCalls(2);

            assertTrue(calls.contains("DataLoad:hohm://gift/1"));
        }
    }
}
