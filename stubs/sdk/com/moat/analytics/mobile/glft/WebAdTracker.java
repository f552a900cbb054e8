// Stand-in for the Moat viewability SDK's web ad tracker: track() starts measuring its web view;
// the trackers at work are kept in a list, which is where the SDK would measure them.
package com.moat.analytics.mobile.glft;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public class WebAdTracker {
    public static final List<WebAdTracker> tracking = new ArrayList<WebAdTracker>();
    public final WebView view;

    WebAdTracker(WebView view) {
        this.view = view;
    }

    public void track() {
        tracking.add(this);
    }
}
