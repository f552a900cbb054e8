/*
 * Checks what the Game API library reports to the engine, recorded in the shadow's calls list,
 * once Games and Plus are initialised. Without a signed-in player, each request fails with its own
 * message. A Plus photo share is started for result, and its cancellation or a missing file is
 * reported. A game request with fewer display names than ids fills the gaps with the ids.
 */
package com.solsatra.GLSocialLib.GameAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.plus.PlusShare;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GameAPIAndroidGLSocialLibTest extends GameAPITestBase {
    @Test
    public void notSignedInInitAndRequestsAnswerTheEngine() {
        // No Google account is added here, so the connection result reports SIGN_IN_REQUIRED.
        initGamesAndPlus();
        GameAPIAndroidGLSocialLib.UnlockAchievement("ach_1");
        GameAPIAndroidGLSocialLib.ShowAchievements();
        GameAPIAndroidGLSocialLib.SubmitScore("board", 10);
        GameAPIAndroidGLSocialLib.ConnectToService();
        ShadowLooper.idleMainLooper();

        // The first two entries come from the init itself; the other four answer the four requests
        // in call order, each with its own message.
        assertEquals(Arrays.asList("NotifyAuthChanges:true:ConnectionResult{statusCode=SIGN_IN_REQUIRED}", "Complete",
                "DidNotComplete:Client not connected", "DidNotComplete:No Game Client connected",
                "DidNotComplete:Client not connected", "DidNotComplete:Sign In Failed!"), calls);
        assertFalse(GameAPIAndroidGLSocialLib.IsLoggedIn());
    }

    @Test
    public void photoShareCancelAndMissingPhotoReachTheEngine() throws Exception {
        // A Google account without an auth token is added; calls is then cleared so only the share
        // results are compared.
        addGoogleAccount(null);
        initGamesAndPlus();
        calls.clear();

        File photo = new File(activity.getCacheDir(), "shot.png");
        photo.createNewFile();
        GameAPIAndroidGLSocialLib.PostPhotoToWall(photo.getPath(), "My castle");
        // The share is launched for result under POST_ON_PAGE and carries the file's URI as
        // EXTRA_STREAM.
        ShadowActivity.IntentForResult post = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GameAPIAndroidGLSocialLib.POST_ON_PAGE, post.requestCode);
        assertEquals(Uri.fromFile(photo), post.intent.getParcelableExtra(Intent.EXTRA_STREAM));
        // The test feeds the canceled result back through onActivityResult, as the share activity
        // would. It is reported as SetCanceled followed by USER CANCELED.
        lib.onActivityResult(GameAPIAndroidGLSocialLib.POST_ON_PAGE, Activity.RESULT_CANCELED, null);
        // A path to a file that was never created fails with File not found.
        GameAPIAndroidGLSocialLib.PostPhotoToWall(new File(activity.getCacheDir(), "none.png").getPath(), "x");

        assertEquals(Arrays.asList("SetCanceled", "DidNotComplete:USER CANCELED!", "DidNotComplete:File not found!"), calls);
    }

    @Test
    public void gameRequestWithFewerNamesThanIdsKeepsTheIdsAsNames() {
        addGoogleAccount(null);
        initGamesAndPlus();

        // Three ids and only one non-empty name, so the names list is padded with the matching
        // ids: Ann, 12, 13.
        GameAPIAndroidGLSocialLib.sendGameRequestToFriends("11,12,13", "Join me", "Ann", "");
        Intent share = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Arrays.asList("11", "12", "13"), share.getStringArrayListExtra(PlusShare.EXTRA_RECIPIENT_IDS));
        assertEquals(Arrays.asList("Ann", "12", "13"), share.getStringArrayListExtra(PlusShare.EXTRA_RECIPIENT_DISPLAY_NAMES));

        calls.clear();
        // GetFirstName fails here with its own message instead of returning a name.
        GameAPIAndroidGLSocialLib.GetFirstName();
        assertEquals(Arrays.asList("DidNotComplete:First name cannot be retrieved!"), calls);
    }
}
