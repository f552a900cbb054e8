package com.meltavex.mobile.rmsdk.oauthimpl.auth;

import android.widget.ArrayAdapter;

/**
 * The account chooser's rows, one plain text line each.
 */
class AccountListAdapter extends ArrayAdapter<CharSequence> {

    AccountListAdapter(ChooseAccountActivity activity, CharSequence[] items) {
        // Uses the platform's dialog row layout, a single TextView per item.
        super(activity, android.R.layout.select_dialog_item, items);
    }
}
