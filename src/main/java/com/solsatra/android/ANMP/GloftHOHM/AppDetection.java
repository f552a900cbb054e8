package com.solsatra.android.ANMP.GloftHOHM;

import android.app.Activity;

/**
 * Keeps the activity for app detection. MainActivity and AppDetectionPlugin both call init, so a
 * repeated call only replaces the reference.
 */
public class AppDetection {
    private static Activity activity;

    public static void init(Activity act) {
        // The last call wins, and this static reference keeps that activity alive until it is
        // replaced.
        activity = act;
    }

    static Activity getActivity() {
        return activity;
    }
}
