package com.meltavex.mobile.rmsdk.oauthimpl.auth;

import com.meltavex.mobile.rmsdk.core.utils.ViewUtils;

/**
 * Off Wi-Fi with a system proxy: points the WebView at the proxy off the main thread, then loads
 * the sign-in page on the main thread.
 */
class ProxyDetectThread extends Thread {
    private final OAuthActivity activity;

    ProxyDetectThread(OAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ViewUtils.enableWebViewProxy(activity);
        final String authUrl = "https://login.sdk.example/mlogin/auth/auth?" + activity.buildAuthUrl();
        // The WebView may only be touched on the main thread, hence the hop back after the proxy
        // setup.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The web view can be null by the time this runs, for example after the screen
                // closed.
                if (activity.webView != null) {
                    activity.webView.loadUrl(authUrl);
                }
            }
        });
    }
}
