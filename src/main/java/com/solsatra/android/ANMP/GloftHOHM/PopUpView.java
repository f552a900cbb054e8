/*
 * Shows an HTML pop-up from a local file in a WebView layered over the activity, and reports its
 * state and errors through PopUpsBridgeClass. show(true) rebuilds the layout and WebView from the
 * bounds given to setBounds and loads the file. The view stays gone until handlePageFinished
 * reveals it according to visible. handleUrl intercepts each navigation and, by its scheme, hides
 * the pop-up or opens the URL elsewhere. Hiding runs show(false), which swaps in an empty hidden
 * WebView, and the client's exiting flag stops an exit from revealing the page again.
 */
package com.solsatra.android.ANMP.GloftHOHM;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.solsatra.android.ANMP.GloftHOHM.GLUtils.TopLayer;
import com.solsatra.ingamebrowser.InGameBrowser;

import java.io.File;
import java.util.Locale;

public class PopUpView {
	/**
	 * Holds the value last requested through show; handlePageFinished reveals the page only when
	 * it is true, and requestExit acts only when it is true.
	 */
	private boolean visible = false;
	private boolean shown = false;
	private boolean pageStarted = false;
	private boolean pageFinished = false;
	private boolean ready = false;
	private boolean visibleState = false;
	private final boolean enabled = true;
	private Bounds bounds;
	private WebView webView;
	private RelativeLayout layout;
	RelativeLayout.LayoutParams layoutParams;
	private PopUpsManager popUpsManager;
	String surveyParams = "";
	private PopUpWebViewClient webViewClient;

	/**
	 * A new instance is made with each recreated web view, so its hasError and exiting flags start
	 * clear.
	 */
	private class PopUpWebViewClient extends WebViewClient {
		public boolean hasError = false;
		public boolean exiting = false;

		public void onPageFinished(WebView view, String url) {
			handlePageFinished(this, view, url);
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			handlePageStarted(this, view, url, favicon);
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return handleUrl(this, view, url);
		}

		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
		}

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			onError(this, view, errorCode, description, failingUrl);
		}
	}

	private void configureWebView(WebView w) {
		w.getSettings().setJavaScriptEnabled(true);
		w.getSettings().setAppCacheEnabled(false);
		w.getSettings().setSupportZoom(false);
		w.getSettings().setDefaultTextEncodingName("utf-8");
		w.getSettings().setLightTouchEnabled(true);
		w.getSettings().setLoadsImagesAutomatically(true);
		w.setWebViewClient(webViewClient);
		w.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				// Returning true marks console messages as handled, so the page's console output
				// is dropped.
				return true;
			}
		});

		w.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		w.setHorizontalScrollBarEnabled(false);
		w.setVerticalScrollBarEnabled(false);
		w.setBackgroundColor(Color.TRANSPARENT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			w.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}
		w.setVisibility(WebView.GONE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			w.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}

	}

	public PopUpView(PopUpsManager popUpsManager) {
		this.popUpsManager = popUpsManager;
	}

	/**
	 * A load error reports E_UNDEFINED and hides the pop-up only if it is on screen.
	 */
	private void onError(PopUpWebViewClient client, WebView view, int errorCode, String description, String failingUrl) {
		client.hasError = true;
		pageFinished = false;
		visibleState = false;
		ready = true;
		PopUpsBridgeClass.OnErrorMessage(PopUpsManager.PopUpsError.E_UNDEFINED.getValue());
		if (shown)
			hide();
	}

	private void handlePageStarted(PopUpWebViewClient client, WebView view, String url, Bitmap favicon) {
		client.hasError = false;
		client.exiting = false;
		pageStarted = true;
	}

	/**
	 * Always returns true, so the web view never navigates by itself; each URL is reported to
	 * asset tracking and then dispatched by its prefix.
	 */
	private boolean handleUrl(PopUpWebViewClient client, WebView view, String url) {
		String urlOpenInBrowser = "";
		PopUpsBridgeClass.OnAssetTracking(url);

		if (url.startsWith("goto:")) {
			hide();
		} else if (url.startsWith("exit:") || url.startsWith("autoexit:")) {
			client.exiting = true;
			hide();
		} else if (url.startsWith("xpromo:")) {
			hide();
			// replace removes every occurrence of the prefix, not only the leading one; for
			// example xpromo:abc opens abc.
			popUpsManager.openUrl(url.replace("xpromo:", ""));
		} else if (url.startsWith("http:") || url.startsWith("https:")) {
			// Plain web links open through the manager and leave the pop-up on screen.
			popUpsManager.openUrl(url);
		} else if (url.startsWith("browser:")) {
			urlOpenInBrowser = url.replace("browser:", "");
		} else if (url.startsWith("survey:")) {
			urlOpenInBrowser = url.replace("survey:", "") + surveyParams;
		} else {
			// Any other scheme is handled like exit:.
			client.exiting = true;
			hide();
		}

		if (urlOpenInBrowser != "") {

			InGameBrowser.showInGameBrowserWithUrl(urlOpenInBrowser);
		}

		return true;
	}

	private void handlePageFinished(PopUpWebViewClient client, WebView view, String url) {

		// While an exit is in progress, both the visible report and any reveal are skipped;
		// handlePageStarted clears the flag when a new page starts.
		if (client.exiting) {
			return;
		}

		PopUpsBridgeClass.OnViewState(PopUpsManager.ViewState.E_VS_VISIBLE.getValue());

		int webviewVisibility = view.getVisibility();

		// The page is revealed only if the last show call asked for it, although E_VS_VISIBLE has
		// already been reported either way.
		if (!visible) {
			webviewVisibility = WebView.GONE;
			shown = false;
		} else {
			shown = true;
			webviewVisibility = WebView.VISIBLE;
		}
		pageFinished = true;

		view.setVisibility(webviewVisibility);

		visibleState = true;
		ready = true;
	}

	public int getViewState() {
		int visibleState = PopUpsManager.ViewState.E_VS_UNDEFINED.getValue();

		// && binds tighter than ||, so INVISIBLE is returned whenever pageStarted is set or
		// pageFinished is clear, even with no web view; the local variable shadows the
		// visibleState field.
		if (this.webView != null && visible == true)
			visibleState = PopUpsManager.ViewState.E_VS_VISIBLE.getValue();
		else if (this.webView != null && !shown && pageFinished || pageStarted || !pageFinished)
			visibleState = PopUpsManager.ViewState.E_VS_INVISIBLE.getValue();

		return visibleState;
	}

	/**
	 * setBounds must have been called first, since the URL, padding and size come from bounds. The
	 * returned code reflects only the load request; the page is revealed later by
	 * handlePageFinished.
	 */
	public PopUpsManager.PopUpsError show(boolean shouldShow, final String htmlEntry, String surveyQueryString) {
		visible = shouldShow;
		PopUpsManager.PopUpsError result = PopUpsManager.PopUpsError.E_UNDEFINED;

		// Hiding when no web view exists does nothing and returns E_UNDEFINED.
		if (!shouldShow && webView == null) {
			return result;
		}

		if (shouldShow) {
			destroyWebView();
			createWebView();
			pageFinished = false;

			File f = new File(htmlEntry);
			if (f.exists()) {
				if (webView != null) {
					if (popUpsManager != null) {
						String url = "file:///" + htmlEntry + "?OS=android&width=" + Integer.toString(bounds.width) + "&height=" + Integer.toString(bounds.height);
						if (null != surveyQueryString && !surveyQueryString.isEmpty())
							url += "&" + surveyQueryString;

						webView.loadUrl(url);
						result = PopUpsManager.PopUpsError.E_SUCCESSFUL;
					}
				}

				else {
					result = PopUpsManager.PopUpsError.E_FAILED_TO_CREATE_WEBVIEW;
				}

			}

			else {
				PopUpsBridgeClass.OnErrorMessage(PopUpsManager.PopUpsError.E_FILE_NOT_VALID.getValue());
				shouldShow = false;
				result = PopUpsManager.PopUpsError.E_FILE_NOT_VALID;
			}
		}

		int webviewVisibility = webView.getVisibility();
		// Hiding swaps in a fresh empty web view, so the old page is unloaded and webView stays
		// non-null afterwards.
		if (shouldShow == false) {
			destroyWebView();
			createWebView();
		}

		final boolean shouldShowFinal = shouldShow;

		popUpsManager.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// pageFinished was cleared before the load, so unless the page has already
				// finished, this keeps the view gone and handlePageFinished does the reveal.
				if (pageFinished) {
					webView.setVisibility(shouldShowFinal ? WebView.VISIBLE : WebView.GONE);

					shown = shouldShowFinal;
				} else {

					webView.setVisibility(WebView.GONE);
					shown = false;
				}
			}
		});

		return result;
	}

	/**
	 * Key code 16 becomes an exit request; other codes reach the page. For example, 21 held for
	 * 250 ms runs onControllerEvent(21, 250.000000), and Locale.US keeps the decimal point a dot.
	 */
	public void onControllerEvent2(int keyCode, double timeHeldMs) {
		// Event 16 closes the popup
		if (keyCode == 16) {
			requestExit();
		} else {
			executeJavascript(String.format(Locale.US, "onControllerEvent(%d, %f)", keyCode, timeHeldMs));
		}
	}

	public void setBounds(int x, int y, int width, int height) {
		bounds = new Bounds(x, y, width, height);
	}

	public void executeJavascript(String jvs) {
		try {
			final String jvsFinal = "javascript:" + jvs;
			// Posting runs the load on the view's thread, and the webView field is read only when
			// the task runs, so the script reaches whichever view is current then; with no web
			// view, the exception is swallowed.
			webView.post(new Runnable() {
				public void run() {
					webView.loadUrl(jvsFinal);
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Unlike destroyWebView, this also detaches the web view from its layout and leaves no web
	 * view behind, so a later hide only reports INVISIBLE.
	 */
	public void close() {
		if (webView != null) {
			webView.setVisibility(WebView.GONE);
			popUpsManager.getParentLayout().removeView(layout);
			layout.removeView(webView);
			webView.destroy();
			webView = null;
			layout = null;
		}

		if (webViewClient != null) {
			webViewClient = null;
		}
	}

	public void setBackgroundColor(int a, int r, int g, int b) {
		// The colour applies to the current web view only; each show or hide recreates it
		// transparent.
		webView.setBackgroundColor(Color.argb(a, r, g, b));
	}

	private class Bounds {
		public int paddingLeft;
		public int paddingTop;
		public int width;
		public int height;

		public Bounds(int x, int y, int w, int h) {
			paddingLeft = x;
			paddingTop = y;
			width = w;
			height = h;
		}
	}

	/**
	 * Leaves the pageStarted, pageFinished and shown flags as they were.
	 */
	private void destroyWebView() {
		if (webView != null) {
			webView.setVisibility(WebView.GONE);
			popUpsManager.getParentLayout().removeView(layout);
			layout = null;
			webView.destroy();
			webView = null;
		}

		if (webViewClient != null) {
			webViewClient = null;
		}
	}

	private RelativeLayout.LayoutParams createLayoutParams() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bounds.width, bounds.height);
		// The view sits at the top-left of the padded layout, so its position on screen is the
		// padding taken from bounds.
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		return params;
	}

	private void createWebView() {
		createLayout();

		// The layout must exist before the view is added to it, and the client must exist before
		// configureWebView, which installs it from this field.
		webViewClient = new PopUpWebViewClient();
		webView = new WebView(popUpsManager.getActivity());

		configureWebView(webView);

		layoutParams = createLayoutParams();

		layout.addView(webView, layoutParams);
		TopLayer.Present(layout);
		webView.bringToFront();
	}

	private void createLayout() {
		layout = new RelativeLayout(popUpsManager.getActivity());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			layout.setPaddingRelative(bounds.paddingLeft, bounds.paddingTop, 0, 0);
		} else {
			layout.setPadding(bounds.paddingLeft, bounds.paddingTop, 0, 0);
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

		popUpsManager.getParentLayout().addView(layout, params);
	}

	public void setSurveyParams(String params) {
		surveyParams = params;
	}

	/**
	 * Acts only while a web view exists and visible is set. It marks the exit so
	 * handlePageFinished ignores this view's finish callbacks, sends the page event 16 with 0.0,
	 * then hides. Returns whether the exit was posted.
	 */
	public Boolean requestExit() {
		if (this.webView != null && visible) {
			PopUpsBridgeClass.OnAssetTracking("exit:");
			this.webViewClient.exiting = true;
			this.webView.post(new Runnable() {
				public void run() {
					webView.loadUrl(String.format(Locale.US, "javascript:onControllerEvent(%d, %f)", 16, 0.0));

					hide();
				}
			});
			return true;
		}
		return false;
	}

	public void hide() {
		// Recreates an empty hidden web view; INVISIBLE is reported below even when nothing was
		// open.
		show(false, "", "");

		try {
			if (layout != null)
				layout.setClickable(false);
		} catch (Exception ex) {
		}
		PopUpsBridgeClass.OnViewState(PopUpsManager.ViewState.E_VS_INVISIBLE.getValue());
	}
}
