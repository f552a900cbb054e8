/*
 * Starts the whole game activity through GameLaunch and checks the social libraries it sets up.
 * The Facebook and game-services wrappers must get the game activity and overlay, activity results
 * must be routed by request code, and sign-in, achievements, scores, their screens, sharing and
 * the +1 button must work inside the running game. Calls from both libraries are read from two
 * static call lists, which startGame empties once start-up is done. freshProcess resets static
 * state, and restoreDevice puts Device's statics back after each test.
 */
package com.solsatra.android.ANMP.GloftHOHM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.widget.RelativeLayout;

import com.facebook.AccessToken;
import com.google.android.gms.plus.PlusOneButton;
import com.solsatra.GLSocialLib.GameAPI.AchievementManager;
import com.solsatra.GLSocialLib.GameAPI.GameAPIAndroidGLSocialLib;
import com.solsatra.GLSocialLib.GameAPI.ShadowGameAPIAndroidGLSocialLib;
import com.solsatra.GLSocialLib.facebook.FacebookAndroidGLSocialLib;
import com.solsatra.GLSocialLib.facebook.ShadowFacebookAndroidGLSocialLib;
import com.solsatra.android.ANMP.GloftHOHM.GLUtils.Device;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** The social plugin in the running game: SocialPlugin is created by the game's plugin host. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class SocialPluginGameTest {
    /**
     * These alias the static call lists, so clearing them here clears what the libraries record.
     */
    private static final List<String> facebook = ShadowFacebookAndroidGLSocialLib.calls;
    private static final List<String> gameApi = ShadowGameAPIAndroidGLSocialLib.calls;
    private Map<Field, Object> device;

    @Before
    public void freshProcess() throws Exception {
        // Snapshot taken before the reset, so restoreDevice can put back whatever the game's start
        // leaves in Device's statics.
        device = GameLaunch.statics(Device.class);
        GameLaunch.freshProcess();
        // Clears the game-services helper, the requested clients and the achievement singleton, so
        // no sign-in state carries over from an earlier start.
        GameLaunch.setStatic(GameAPIAndroidGLSocialLib.class, "mHelper", null);
        GameLaunch.setStatic(GameAPIAndroidGLSocialLib.class, "mRequestedClients", 0);
        GameLaunch.setStatic(AchievementManager.class, "s_instance", null);
        AccessToken.setCurrentAccessToken(null);
        // Granted so the game services can read the device's accounts; the second test adds one
        // Google account.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
    }

    @After
    public void restoreDevice() throws Exception {
        GameLaunch.restore(device);
    }

    /** The game's start, with what it started for a result (installer, intro video) done with. */
    private static MainActivity startGame() throws Exception {
        MainActivity game = GameLaunch.start().get();
        // Drains every activity the start launched for a result; the loop body is empty because
        // each call removes one entry.
        while (shadowOf(game).getNextStartedActivityForResult() != null) {
        }
        // Cleared after start-up so each test checks only the calls caused by its own steps.
        facebook.clear();
        gameApi.clear();
        return game;
    }

    /** The start builds both libraries; results of their request codes reach them, others pass on. */
    @Test
    public void startBuildsBothLibrariesAndRoutesTheirResults() throws Exception {
        MainActivity game = startGame();
        // The start itself, not the test, must hand the game activity and the shared overlay to
        // the game-services library.
        assertSame(game, GameAPIAndroidGLSocialLib.s_instance.getGameActivity());
        assertSame(MainActivity.overlayLayout, GameAPIAndroidGLSocialLib.sFrameLayout);

        FacebookAndroidGLSocialLib.Init();
        FacebookAndroidGLSocialLib.Login("public_profile");
        ShadowLooper.idleMainLooper();
        // Clears the calls made during login, so only the effects of the three results remain.
        facebook.clear();
        game.onActivityResult(64206, Activity.RESULT_CANCELED, null);
        game.onActivityResult(9001, Activity.RESULT_CANCELED, null);
        // The checks below show the 64206 result reaching only the Facebook log and 9001 only the
        // game-services log, while 4242, which neither library claims, adds nothing to either.
        game.onActivityResult(4242, Activity.RESULT_OK, null);

        assertEquals(Collections.singletonList("DialogDidNotComplete"), facebook);
        assertEquals(Collections.singletonList("SetCanceled"), gameApi);
    }

    /** Sign-in, achievements, scores, their screens, the share and the +1 button in the game. */
    @Test
    public void playGamesInTheRunningGame() throws Exception {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("player@example.com", "com.google"));
        MainActivity game = startGame();
        ShadowActivity screens = shadowOf(game);

        GameAPIAndroidGLSocialLib.InitGameAPI(false, true, true, false);
        ShadowLooper.idleMainLooper();
        GameAPIAndroidGLSocialLib.UnlockAchievement("ach_1");
        GameAPIAndroidGLSocialLib.IncrementAchievement("ach_2", 2);
        GameAPIAndroidGLSocialLib.SubmitScore("board", 1200);
        ShadowLooper.idleMainLooper();
        // Sign-in is reported as true first, followed by four Complete entries for the requests
        // made after it.
        assertEquals(Arrays.asList("NotifyAuthChanges:true:", "Complete", "Complete", "Complete", "Complete"), gameApi);

        gameApi.clear();
        // Each screen is opened for a result, and its request code shows which screen answered
        // when receiveResult hands the answer back.
        GameAPIAndroidGLSocialLib.ShowAllLeadearboards();
        ShadowActivity.IntentForResult boards = screens.getNextStartedActivityForResult();
        assertEquals(1002, boards.requestCode);
        screens.receiveResult(boards.intent, Activity.RESULT_OK, null);
        GameAPIAndroidGLSocialLib.PostToWall("New record", "https://example.com/hohm");
        ShadowActivity.IntentForResult post = screens.getNextStartedActivityForResult();
        assertEquals(1004, post.requestCode);
        screens.receiveResult(post.intent, Activity.RESULT_OK, null);
        GameAPIAndroidGLSocialLib.ShowAchievements();
        ShadowActivity.IntentForResult achievements = screens.getNextStartedActivityForResult();
        assertEquals(1001, achievements.requestCode);
        // Answering the achievements screen with result code 10001 instead of OK ends with the log
        // reporting the sign-in as false and IsLoggedIn returning false.
        screens.receiveResult(achievements.intent, 10001, null);
        assertEquals(Arrays.asList("Complete", "Complete", "Complete", "Complete", "NotifyAuthChanges:false:"), gameApi);
        assertEquals(false, GameAPIAndroidGLSocialLib.IsLoggedIn());

        double scale = GL2JNILib.scale;
        GL2JNILib.scale = 0.75; // the scale a 1080-pixel-high screen gets
        // The old scale is put back in finally because GL2JNILib.scale is static and would
        // otherwise leak into later tests.
        try {
            GameAPIAndroidGLSocialLib.ShowPlusOneButton(0, 0, 400, 100);
        } finally {
            GL2JNILib.scale = scale;
        }
        PlusOneButton button = GameAPIAndroidGLSocialLib.s_instance.getPlusOneButton();
        assertSame(MainActivity.overlayLayout, button.getParent());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
        // The margins are the given 400 and 100 divided by the 0.75 scale, with the fraction
        // dropped: 400/0.75 = 533.3 gives 533, and 100/0.75 = 133.3 gives 133.
        assertEquals(533, params.leftMargin);
        assertEquals(133, params.topMargin);
        GameAPIAndroidGLSocialLib.HidePlusOneButton();
        // Hiding takes the button out of the overlay, so it no longer has a parent.
        assertNull(button.getParent());
    }
}
