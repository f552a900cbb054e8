// Stand-in for the Google Analytics tracker wrapper (utils.GoogleAnalyticsTracker), whose SDK is not
// here: it counts started activities and sends nothing.
package com.solsatra.android.ANMP.GloftHOHM.utils;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalyticsTracker {
    private static Context context;
    private static int startedActivities = 0;

    public static void Init(Context ctx) {
        context = ctx;
    }

    public static void activityStart(Activity activity) {
        startedActivities++;
    }

    public static void activityStop(Activity activity) {
        if (startedActivities > 0) {
            startedActivities--;
        }
    }
}
