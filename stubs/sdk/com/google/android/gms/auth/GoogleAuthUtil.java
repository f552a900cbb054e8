// Stand-in for Google Play services (not here): OAuth tokens of the device's Google accounts,
// kept by the AccountManager.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    /** The token the account holds for the scope, or null when it has none. */
    public static String getToken(Context context, Account account, String scope) {
        // The real call fetches a token or throws, never returning null.
        return AccountManager.get(context).peekAuthToken(account, scope);
    }

    public static void invalidateToken(Context context, String token) {
        AccountManager.get(context).invalidateAuthToken(GOOGLE_ACCOUNT_TYPE, token);
    }
}
