package com.solsatra.GLSocialLib.GameAPI;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.widget.RelativeLayout;

import com.solsatra.android.ANMP.GloftHOHM.PackageUtils.AndroidUtils;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Builds the Game API library over a fresh activity and overlay, as SocialPlugin does, with the
 * activity the plugin host hands to its plugins.
 */
public abstract class GameAPITestBase {
    /**
     * The shadow's list is static and shared by every test, so setUpLibrary clears it as its last
     * step.
     */
    protected static final List<String> calls = ShadowGameAPIAndroidGLSocialLib.calls;
    protected Activity activity;
    protected RelativeLayout overlay;
    protected GameAPIAndroidGLSocialLib lib;

    @Before
    public void setUpLibrary() throws Exception {
        // Granted so the library may list the accounts that addGoogleAccount puts on the device.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        overlay = new RelativeLayout(activity);
        activity.setContentView(overlay);
        AndroidUtils.SetActivityRef(activity);
        lib = new GameAPIAndroidGLSocialLib(activity, overlay);
        // These statics outlive a test. They are reset so each test starts with no helper and no
        // requested clients.
        GameAPIAndroidGLSocialLib.mHelper = null;
        GameAPIAndroidGLSocialLib.mRequestedClients = 0;
        // a new game: the achievement manager keeps the activity it was first used with
        Field manager = AchievementManager.class.getDeclaredField("s_instance");
        manager.setAccessible(true);
        manager.set(null, null);
        // Disconnecting may itself answer the engine. The idle delivers those answers before the
        // list is cleared.
        GameAPIAndroidGLSocialLib.DisconnectFromService();
        ShadowLooper.idleMainLooper();
        calls.clear();
    }

    /** The player adds a Google account to the device, holding this OAuth token (or none). */
    protected static Account addGoogleAccount(String token) {
        Account account = new Account("player@example.com", "com.google");
        AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
        shadowOf(am).addAccount(account);
        // Stored under the same "oauth2:" + SIMPLE_SCOPE type that RestManagerTest peeks at. With
        // a null token the account holds none.
        if (token != null)
            am.setAuthToken(account, "oauth2:" + RestManager.SIMPLE_SCOPE, token);
        return account;
    }

    protected static void initGamesAndPlus() {
        GameAPIAndroidGLSocialLib.InitGameAPI(false, true, true, false);
        // Init answers through the main looper; the idle delivers those answers into calls.
        ShadowLooper.idleMainLooper();
    }
}
