/*
 * Stores string values in the app's private "DataSharing" preferences. Each accessor first calls
 * LazyInit, which opens the preferences once and keeps them in a static field.
 */
package com.solsatra.android.ANMP.GloftHOHM;

import android.content.Context;
import android.content.SharedPreferences;

import com.solsatra.android.ANMP.GloftHOHM.GLUtils.SUtils;

/** Key/value pairs shared by the game's parts, kept in the "DataSharing" preferences. */
public class DataSharing {
    private static SharedPreferences prefs;

    public static void LazyInit() {
        if (prefs == null) {
            Context context = SUtils.getApplicationContext();
            // Falls back to FrameworkApplication's context when SUtils has none.
            if (context == null) {
                context = FrameworkApplication.getContext();
            }
            prefs = context.getSharedPreferences("DataSharing", Context.MODE_PRIVATE);
        }
    }

    public static String getSharedValue(String key) {
        LazyInit();
        // A missing key answers null.
        return prefs.getString(key, null);
    }

    public static void setSharedValue(String key, String value) {
        LazyInit();
        // commit writes synchronously, so the value is stored when this returns.
        prefs.edit().putString(key, value).commit();
    }

    public static void deleteSharedValue(String key) {
        LazyInit();
        prefs.edit().remove(key).commit();
    }
}
