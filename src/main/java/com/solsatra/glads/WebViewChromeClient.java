/*
 * Handles chrome events for one AndroidWebView: new-window requests, permission requests and file
 * inputs. A window request becomes either a modal webview built from the owner's stored parameters
 * or a throwaway WebView that reports the first URL it starts loading, with the request time, and
 * is then destroyed.
 */
package com.solsatra.glads;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewChromeClient extends WebChromeClient {
	AndroidWebView owner;

	WebViewChromeClient(AndroidWebView w) {
		owner = w;
	}

	private void openModalWebView(Message resultMsg) {
		try {
			AndroidDevice.LaunchModalWebView(owner.modalWebviewParams, resultMsg);
			owner.OnCreateWindow(owner.GetTime(), "ignored");
		} catch (Exception ex) {
		} 
	}

	/**
	 * The time is taken when the window is requested, not when its page starts. The new WebView
	 * goes back through the WebViewTransport in resultMsg, and its first page start reports the
	 * URL and destroys the view, so the page is never shown.
	 */
	private void openTransportWindow(final WebView webView, Message resultMsg) {
		final long time = owner.GetTime();

		WebView newPageWebView = new WebView(webView.getContext());
		newPageWebView.getSettings().setJavaScriptEnabled(true);
		newPageWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				owner.OnCreateWindow(time, url);
				view.destroy();
			}
		});

		WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
		transport.setWebView(newPageWebView);
		resultMsg.sendToTarget();
	}

	@Override
	public void onCloseWindow(WebView webView) {
	}

	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		if (owner.openWithModalWebview)
			openModalWebView(resultMsg);
		else
			openTransportWindow(view, resultMsg);

		// Returning true tells WebView that this client is handling the window request.
		return true;
	}
	/**
	 * Asks the user about the request. Allow grants every requested resource, while Deny or
	 * cancelling the dialog denies the request.
	 */
	@Override
	public void onPermissionRequest(final PermissionRequest request){
		AlertDialog.Builder builder = new AlertDialog.Builder(GLAdsV2.activity);
		builder.setTitle("Allow Access?");
		builder.setMessage(request.getOrigin() + " requests: " + TextUtils.join(", ", request.getResources()));
		builder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				request.grant(request.getResources());
			}
		});
		builder.setNegativeButton("Deny", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				request.deny();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				request.deny();
			}
		});
		builder.show();
	}

	@Override
	public boolean onShowFileChooser(
			WebView webView, ValueCallback<Uri[]> filePathCallback,
			WebChromeClient.FileChooserParams fileChooserParams) {
		return FileChooser.startFileChooser(filePathCallback, fileChooserParams);
	}
}
