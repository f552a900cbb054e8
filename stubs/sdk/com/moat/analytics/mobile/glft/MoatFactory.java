// Stand-in for the Moat viewability SDK (partner build "glft", not here): makes trackers for ad web views.
package com.moat.analytics.mobile.glft;

import android.app.Activity;
import android.webkit.WebView;

public class MoatFactory {
    public static MoatFactory create(Activity activity) {
        return new MoatFactory();
    }

    public WebAdTracker createWebAdTracker(WebView view) {
        return new WebAdTracker(view);
    }
}
