/*
 * Checks how LogoutBroadCastDispactcher relays logout broadcasts into the SSO logout action. With
 * the HD flag off only LOGOUT is relayed, and with it on only LOGOUT_HD is. logout() clears both
 * the SSO and HD login flags, after which nothing is relayed. An API key is set on RMConnectCenter
 * before any flag is changed.
 */
package com.meltavex.mobile.rmsdk.oauthimpl.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.meltavex.mobile.rmsdk.core.RMConnectCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LogoutBroadCastDispactcherTest {
    private static final String LOGOUT = "com.meltavex.renren_account_manager.RENREN_MOBILE_LOGOUT_BROADCAST";
    private static final String LOGOUT_HD = "com.meltavex.renren_account_manager_for_hd.RENREN_MOBILE_LOGOUT_BROADCAST";
    private static final String LOGOUT_SSO = "com.meltavex.sso.RENREN_LOGOUT_BROADCAST";

    /**
     * Sends one action to the application and counts the SSO logout broadcasts it caused. The
     * recorded list is cleared first, so only this send counts, and the main looper is idled so
     * registered receivers run. The sent action is recorded too, which is why only LOGOUT_SSO
     * entries are counted.
     */
    private static int relayed(Application app, String action) {
        shadowOf(app).clearBroadcastIntents();
        app.sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (LOGOUT_SSO.equals(i.getAction())) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void logoutOfTheLoginsKindIsRelayedOtherKindIsNotAndLogoutClearsFlags() {
        Application app = RuntimeEnvironment.getApplication();
        RMConnectCenter.getInstance(app).setApiKey("key1");
        LogoutBroadCastDispactcher.setLoginFromHD(app, false);
        // With the HD flag off, the HD logout yields nothing and the plain logout yields exactly
        // one relay, not more.
        assertEquals(0, relayed(app, LOGOUT_HD));
        assertEquals(1, relayed(app, LOGOUT));

        // Turning the HD flag on swaps which of the two logout actions is relayed.
        LogoutBroadCastDispactcher.setLoginFromHD(app, true);
        assertEquals(0, relayed(app, LOGOUT));
        assertEquals(1, relayed(app, LOGOUT_HD));

        // After logout both flags read false, and the HD action that was relayed just before now
        // produces none.
        LogoutBroadCastDispactcher.logout(app);
        assertFalse(LogoutBroadCastDispactcher.isLoginFromSSO(app));
        assertFalse(LogoutBroadCastDispactcher.getIsLoginFromHD(app));
        assertEquals(0, relayed(app, LOGOUT_HD));
    }
}
