/*
 * Attaches a Moat web ad tracker to an AndroidWebView's WebView on the parent view's UI thread and
 * skips this below API 15. The WebView must already exist when the task runs.
 */
package com.solsatra.glads;

import android.os.Build;
import android.webkit.WebView;

import com.moat.analytics.mobile.glft.MoatFactory;

public class MoatSDK {
    public static void OnCreateWebView(final Object androidWebView) {
        if (Build.VERSION.SDK_INT < 15)
            return;

        GLAdsV2.parentView.post(new Runnable() {
            @Override
            public void run() {
                WebView webView = ((AndroidWebView) androidWebView).GetWebView();
                MoatFactory.create(GLAdsV2.activity).createWebAdTracker(webView).track();
            }
        });
    }
}
