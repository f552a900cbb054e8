/*
 * Keeps one static viewability session shared by all ad WebViews and runs each step on the parent
 * view's UI thread in call order. StartSession must be queued first, choosing a video or display
 * session by its flag, because OnCreateWebView and EndSession use the stored session.
 * OnCreateWebView also needs the AndroidWebView's WebView to exist.
 */
package com.solsatra.glads;

import android.webkit.WebView;

import com.aldevio.avid.library.solsatra.session.AvidAdSessionManager;
import com.aldevio.avid.library.solsatra.session.g;

class AvidSDK {
	private static com.aldevio.avid.library.solsatra.session.a session;

	public static void EndSession() {
		GLAdsV2.parentView.post(new Runnable() {
			@Override
			public void run() {
				session.b();
			}
		});
	}

	public static void OnCreateWebView(final Object androidWebView) {
		GLAdsV2.parentView.post(new Runnable() {
			@Override
			public void run() {
				WebView webView = ((AndroidWebView) androidWebView).GetWebView();
				session.a(webView, GLAdsV2.activity);
			}
		});
	}

	public static void StartSession(final String partnerName, final boolean isVideo) {
		GLAdsV2.parentView.post(new Runnable() {
			@Override
			public void run() {
				g environment = new g(partnerName);
				session = isVideo ? AvidAdSessionManager.startAvidVideoAdSession(GLAdsV2.activity.getApplicationContext(), environment) : AvidAdSessionManager.startAvidDisplayAdSession(GLAdsV2.activity.getApplicationContext(), environment);
			}
		});
	}
}
