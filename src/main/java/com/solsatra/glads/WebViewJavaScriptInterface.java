package com.solsatra.glads;

import android.webkit.JavascriptInterface;

// The page's "GLAdsV2" object: hands the answers of EvaluateJavaScript to its web view
class WebViewJavaScriptInterface {
	AndroidWebView owner;

	WebViewJavaScriptInterface(AndroidWebView owner) {
		this.owner = owner;
	}

	/**
	 * The annotation is what lets page script call this method. Such calls arrive on a background
	 * thread, not the main thread.
	 */
	@JavascriptInterface
	public void OnJavaScriptEvaluated(String data, int id) {
		owner.OnJavaScriptEvaluated(data, id);
	}
}
