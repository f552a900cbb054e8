/*
 * Picks the proxy to use for HTTP on the current connection. It returns an Apache HttpHost for the
 * platform default proxy when the active network is not Wi-Fi, and null otherwise.
 */
package com.meltavex.mobile.rmsdk.coreimpl.httpclient;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import org.apache.http.HttpHost;

public final class HttpProxy {
	
	public static HttpHost getProxyHttpHost(Context context) {
		if (context == null) {
			return null;
		}
		
		String proxyHost = null;
		int proxyPort = 0;

		ConnectivityManager connManager = (ConnectivityManager) context
			.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		// With no active network, or on Wi-Fi, no proxy is read; on other types, such as mobile
		// data, the default host and port are used.
		if (networkInfo != null && networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
			proxyHost = Proxy.getDefaultHost();
			proxyPort = Proxy.getDefaultPort();
		}

		// A null default host gives null even off Wi-Fi.
		if (proxyHost != null) {
			return new HttpHost(proxyHost, proxyPort);
		}

		return null;
	}

}
