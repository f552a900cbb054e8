// Stand-in for the AVID viewability SDK's ad session (obfuscated name "a" in the partner build):
// a(view, activity) registers the ad's view, b() ends the session.
package com.aldevio.avid.library.solsatra.session;

import android.app.Activity;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

public class a {
    public final g environment;
    public final boolean video;
    public WeakReference<WebView> adView;

    a(g environment, boolean video) {
        this.environment = environment;
        this.video = video;
    }

    public void a(WebView view, Activity activity) {
        adView = new WeakReference<WebView>(view);
    }

    public void b() {
        adView = null;
        AvidAdSessionManager.activeSessions.remove(this);
    }
}
