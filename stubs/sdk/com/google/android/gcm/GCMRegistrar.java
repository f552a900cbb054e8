// Stand-in for the GCM client library's GCMRegistrar (gcm.jar, not in the registries here).
// It keeps the registration id in the app's preferences as the library does, and asks the GCM
// service (the com.google.android.gsf package) for one; no GCM service answers here.
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public final class GCMRegistrar {
    private static final String PREFERENCES = "com.google.android.gcm";

    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
        intent.setPackage("com.google.android.gsf");
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        intent.putExtra("sender", String.join(",", senderIds));
        context.startService(intent);
    }

    /**
     * Unlike the library, no app-version check, so an id from an older build stays.
     */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString("regId", "");
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean("onServer", false);
    }

    /** Stores the id and returns the one it replaces. */
    static String setRegistrationId(Context context, String registrationId) {
        String old = getRegistrationId(context);
        prefs(context).edit().putString("regId", registrationId).apply();
        return old;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
