// Stand-in for the maker's device-info sender (SendInfo), which is not here: it keeps the activity
// it is given and sends nothing.
package com.solsatra.android.ANMP.GloftHOHM;

import android.app.Activity;

public class SendInfo {
    private static Activity context;

    public static void setContext(Activity activity) {
        context = activity;
    }
}
