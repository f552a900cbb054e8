/*
 * Checks the account chooser that ChooseAccountActivity shows when no SSO account exists. Its list
 * holds a single "Use another account" item. Picking it finishes the activity with RESULT_OK and
 * the ACTION_CHOOSE_ACCOUNT_USE_ANOTHER action, and backing out finishes it with RESULT_CANCELED.
 */
package com.meltavex.mobile.rmsdk.oauthimpl.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ChooseAccountActivityTest {

    @Test
    public void withoutSsoAccountsUseAnotherAccountIsReturnedAndBackCancels() {
        ChooseAccountActivity activity = Robolectric.buildActivity(ChooseAccountActivity.class).setup().get();
        // setup() drives the activity to resumed, and the chooser is already showing by then, so
        // the latest dialog is the one to inspect.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, dialog.getListView().getAdapter().getCount());
        assertEquals("Use another account", dialog.getListView().getAdapter().getItem(0).toString());
        // Clicking item 0 must finish the activity at once; no looper idling is done before the
        // checks.
        shadowOf(dialog).clickOnItem(0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("ACTION_CHOOSE_ACCOUNT_USE_ANOTHER", shadowOf(activity).getResultIntent().getAction());

        ChooseAccountActivity backed = Robolectric.buildActivity(ChooseAccountActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).onBackPressed();
        // A dialog's cancel callback is delivered through the main looper, so the looper is
        // drained before checking that the back press finished the activity.
        ShadowLooper.idleMainLooper();
        assertTrue(backed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(backed).getResultCode());
    }
}
