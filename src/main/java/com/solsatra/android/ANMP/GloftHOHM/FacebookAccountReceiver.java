/*
 * Listens for the system broadcast that device accounts have changed and records it by storing 1
 * under bFacebook_NeedLogout in a private preferences file, where other code can read the flag
 * later.
 */
package com.solsatra.android.ANMP.GloftHOHM;

import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class FacebookAccountReceiver extends BroadcastReceiver {
    
	public static String prefsFileName = "MainActivityPrefs";

    @Override
    public void onReceive(Context context, Intent intent) {
    	if (intent.getAction().equals(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION))
    	{
    		try {
				// The file name must match the one the reader opens.
				SharedPreferences prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("bFacebook_NeedLogout", 1);
				// commit writes to disk before returning, and any exception while saving is
				// ignored.
				editor.commit();
			}
    		catch (Exception e) {}
    	}
    }
}
