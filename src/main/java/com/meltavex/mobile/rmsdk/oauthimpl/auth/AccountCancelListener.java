/*
 * Closes the account chooser as cancelled when the user backs out of its dialog, so the caller
 * gets RESULT_CANCELED with no data.
 */
package com.meltavex.mobile.rmsdk.oauthimpl.auth;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Back on the account chooser: closes it with RESULT_CANCELED.
 */
class AccountCancelListener implements DialogInterface.OnCancelListener {
    private final ChooseAccountActivity activity;

    AccountCancelListener(ChooseAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The result is set before finish so that it reaches the caller.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
