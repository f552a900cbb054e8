/*
 * Forwards the ad WebView's page-load events to its owning AndroidWebView, which passes them on to
 * native code. It also screens navigation: special parameter URLs are stored instead of loaded,
 * and other URLs are blocked when native code declines them.
 */
package com.solsatra.glads;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AdWebViewClient extends WebViewClient {

	AndroidWebView owner;

	AdWebViewClient(AndroidWebView ownerObject) {
		owner = ownerObject;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		owner.OnFinishLoad();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		owner.OnFailedLoad();
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		super.onReceivedSslError(view, handler, error);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// A "mwvparams:" URL is never loaded. What remains after removing the prefix becomes the
		// owner's modal webview parameters. For example, mwvparams:{"w":1} stores {"w":1}.
		// Returning true for other URLs cancels navigation whenever the owner says the URL should
		// not open.
		if (url.startsWith("mwvparams:")) {
			owner.modalWebviewParams = url.replace("mwvparams:", "");
			return true;
		} else if (!owner.ShouldOpenURL(url)) {
			return true;
		}

		return super.shouldOverrideUrlLoading(view, url);
	}
}
