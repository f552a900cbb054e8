/*
 * Activity that either shows RegisterLayout, when started with "registe" set to true, or hosts the
 * OAuth sign-in page in a WebView. In login mode it reads the API key, scopes and flags from the
 * intent and reports a missing key through AuthWebViewClient.fail. Otherwise it sets up the
 * WebView with AuthWebViewClient and two JavaScript bridges. On a non-Wi-Fi connection with a
 * system proxy set, it starts ProxyDetectThread instead of loading the page. Otherwise it loads
 * the auth endpoint with the query that buildAuthUrl builds from the activity's fields.
 */
package com.meltavex.mobile.rmsdk.oauthimpl.auth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;

import com.meltavex.mobile.rmsdk.core.utils.EnvironmentUtil;
import com.meltavex.mobile.rmsdk.core.utils.LocalizationUtil;
import com.meltavex.mobile.rmsdk.core.utils.ViewUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Displays a sign-in/sign-up WebView containing the appropriate login form
 * page.
 */

public class OAuthActivity extends Activity {
	private static final boolean DEBUG = false;
	private static final String LOGIN_URL = "https://login.sdk.example/mlogin/auth/swipe";
	private static final String TAG = OAuthActivity.class.getSimpleName();

	private static final void LOGD(String msg) {
		if (DEBUG) {
			Log.d(TAG, msg);
		}
	}

	private static void LOGD() {
		if (DEBUG) {
			LOGD(String.format("%s", TAG));
		}
	}

	String url;

	WebView webView;
	private String apiKey;
	private String scopes;
	private boolean readOnly;
	private boolean switchUser;

	ProgressDialog progressDialog;
	LocalizationUtil localization;
	AuthWebViewClient webViewClient;
	RegisterLayout registerLayout;
	private boolean isRegister;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LOGD();

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		// The "registe" extra picks the mode; when it is absent the default false selects login.
		isRegister = intent.getBooleanExtra("registe", false);
		localization = LocalizationUtil.getInstance(this);
		if (!isRegister) {
			apiKey = intent.getStringExtra("apikey");
			scopes = intent.getStringExtra("scopes");
			readOnly = intent.getBooleanExtra("read_only", false);
			switchUser = intent.getBooleanExtra("switch_user", false);
			if (TextUtils.isEmpty(apiKey)) {
				// Without an API key there is no sign-in page to ask for: report it and close.
				Log.e(TAG, "OAuthActivity: no apikey given");
				AuthWebViewClient.fail(this, "invalid_client", "apikey is missing");
				return;
			}
			String connectInfo = String.format("[clientId=]%s [scopes=]%s",
					apiKey, scopes);
			LOGD(connectInfo);
			webView = new WebView(this);
			LOGD("OAuthActivity.onCreate: post webview init");

			setContentView(webView);

			// Enable the javascript interface.
			webView.getSettings().setJavaScriptEnabled(true);
			// Register the client that will handle various login callbacks.
			webViewClient = new AuthWebViewClient(this);
			webView.setWebViewClient(webViewClient);
			OAuthJsBridge jsbr = new OAuthJsBridge(this);
			// Page scripts reach the bridges under the names "androidoauth" and "androidutil".
			webView.addJavascriptInterface(jsbr, "androidoauth");

			UtilJsBridge bridge = new UtilJsBridge(this);
			webView.addJavascriptInterface(bridge, "androidutil");

			// Enable the network proxy browsing.
			ViewUtils.enableWebViewProxy(this);

			// The progress dialog is created here and dismissed in onDestroy.
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(LocalizationUtil.getInstance(this)
					.getString("load_hud_string"));

			ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			boolean shouldUseProxy = false;
			if (manager != null) {
				NetworkInfo info = manager.getActiveNetworkInfo();
				// A proxy is considered only when an active network exists and is not Wi-Fi. The
				// system default host must be non-null and the port non-zero. On mobile data with
				// a host set and port 80, ProxyDetectThread starts; on Wi-Fi the page always loads
				// directly.
				if (info != null && info.getType() != ConnectivityManager.TYPE_WIFI) {
					String proxyHost = Proxy.getDefaultHost();
					int proxyPort = Proxy.getDefaultPort();
					if (!(proxyHost == null || proxyPort == 0)) {
						shouldUseProxy = true;
					}
				}
			}
			if (shouldUseProxy) {
				LOGD("OAuthActivity.onCreate: should use proxy");
				// This branch does not call loadUrl itself; the thread receives this activity.
				new ProxyDetectThread(this).start();
			} else {
				// The URL is the auth endpoint, "?" and the query from buildAuthUrl.
				String authUrl = "https://login.sdk.example/mlogin/auth/auth?" + buildAuthUrl();
				LOGD(authUrl);
				webView.loadUrl(authUrl);
			}
		} else {
			// Keeps an existing registration layout instead of building a new one.
			if (registerLayout == null) {
				registerLayout = new RegisterLayout(this, true);
			}
			this.setContentView(registerLayout);
		}

	}

	private void initWebView() {
		webView = new WebView(this);
		setContentView(webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webViewClient = new AuthWebViewClient(this);
		webView.setWebViewClient(webViewClient);
		webView.addJavascriptInterface(new OAuthJsBridge(this), "androidoauth");
		webView.addJavascriptInterface(new UtilJsBridge(this), "androidutil");
		ViewUtils.enableWebViewProxy(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(LocalizationUtil.getInstance(this)
				.getString("load_hud_string"));
	}

	private void loadAuthPage() {
		if (isUsingProxy()) {
			new ProxyDetectThread(this).start();
		} else {
			String authUrl = "https://login.sdk.example/mlogin/auth/auth?" + buildAuthUrl();
			webView.loadUrl(authUrl);
		}
	}

	private boolean isUsingProxy() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean shouldUseProxy = false;
		if (manager != null) {
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info != null && info.getType() != ConnectivityManager.TYPE_WIFI) {
				String proxyHost = Proxy.getDefaultHost();
				int proxyPort = Proxy.getDefaultPort();
				shouldUseProxy = !(proxyHost == null || proxyPort == 0);
			}
		}
		return shouldUseProxy;
	}

	/**
	 * Helper function to create the url used to load the login webView. The url
	 * is extended to include parameters for API key, scopes, and device info.
	 */
	final String buildAuthUrl() {
		// Builds the query from apiKey, scopes and the two flags, which must be set first in
		// onCreate. With key "k", readOnly true and switchUser false, it yields
		// client_id=k&redirect_uri=...&scope=...&isReadonly=1&cancel_url=... and then
		// &client_info=... Only client_info is URL-encoded; the other values are appended as they
		// stand.
		StringBuilder params = new StringBuilder();

		params.append("client_id=").append(apiKey).append("&")
				.append("redirect_uri=")
				.append(AuthWebViewClient.REDIRECT_URI).append("&")
				.append("scope=").append(scopes);
		if (readOnly) {
			params.append("&").append("isReadonly=1");
		}
		if (switchUser) {
			params.append("&").append("switchUser=1");
		}

		params.append("&cancel_url=").append(AuthWebViewClient.CANCEL_URI);

		String param = null;
		// If encoding fails, param stays null and client_info is left out of the query. Java
		// platforms must support UTF-8.
		try {
			String clientInfo = EnvironmentUtil.getInstance(this).getClientInfo();
			param = URLEncoder.encode(clientInfo, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		}
		if (param != null) {
			params.append("&").append("client_info=").append(param);
		}
		return params.toString();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog so it does not outlive the activity's window, then clears the
		// field.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
