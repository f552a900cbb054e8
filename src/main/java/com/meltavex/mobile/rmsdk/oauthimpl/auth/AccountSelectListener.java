package com.meltavex.mobile.rmsdk.oauthimpl.auth;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * A row of the account chooser: an SSO account returns ACTION_CHOOSE_ACCOUNT_USE_SSO with the
 * "account" extra; the last row returns ACTION_CHOOSE_ACCOUNT_USE_ANOTHER (the actions AuthImpl
 * matches).
 */
class AccountSelectListener implements DialogInterface.OnClickListener {
    private final ChooseAccountActivity activity;

    AccountSelectListener(ChooseAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent data = new Intent();
        // Indexes past the accounts array stand for the extra last row, so the adapter must list
        // the accounts first and then that row.
        if (which < activity.accounts.length) {
            data.setAction("ACTION_CHOOSE_ACCOUNT_USE_SSO");
            data.putExtra("account", activity.accounts[which]);
        } else {
            data.setAction("ACTION_CHOOSE_ACCOUNT_USE_ANOTHER");
        }
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
