// Stand-in for the maker's GLOT analytics library (com.solsatra.glotv3), which is not here: it keeps
// the activity it is started with and sends nothing.
package com.solsatra.glotv3;

import android.app.Activity;

public class PortingJNIv3 {
    private static Activity activity;

    public static void Init(Activity act) {
        activity = act;
    }
}
