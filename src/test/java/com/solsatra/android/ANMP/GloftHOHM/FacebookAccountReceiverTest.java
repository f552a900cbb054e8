/*
 * One Robolectric test: broadcasting LOGIN_ACCOUNTS_CHANGED_ACTION and idling the main looper lets
 * the app's receiver run. The test then expects bFacebook_NeedLogout to be 1 in
 * "MainActivityPrefs".
 */
package com.solsatra.android.ANMP.GloftHOHM;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookAccountReceiverTest {
    @Test
    public void accountChangeFlagsFacebookLogout() {
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
        // Delivers the broadcast. The flag is read only after this, and it defaults to 0 when
        // absent.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, context.getSharedPreferences("MainActivityPrefs", 0).getInt("bFacebook_NeedLogout", 0));
    }
}
