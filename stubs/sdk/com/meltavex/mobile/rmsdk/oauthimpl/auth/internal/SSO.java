// Stand-in for the social network's single sign-on (its account-manager app, not here). With that
// app absent there are no signed-in accounts on the device.
package com.meltavex.mobile.rmsdk.oauthimpl.auth.internal;

import android.content.Context;

public class SSO {

    /** The accounts signed in through the account-manager app: none. */
    public static String[] getAccounts(Context context) {
        return new String[0];
    }
}
