/*
 * Sets the WebView's network proxy to a host and port by reaching into framework internals through
 * reflection, choosing a technique by API level. It also installs a ProxySelectorWrapper as the
 * process default whenever the http.proxyHost system property is set. setProxyForWebview is the
 * entry point. Up to Honeycomb MR2 it patches the Network request queue, up to ICS MR1 it updates
 * the WebView core's Java bridge, and up to Jelly Bean MR2 it does the same through
 * WebViewClassic. On later releases it rewrites the proxy system properties and replays a
 * proxy-change intent to matching registered receivers. Each path returns false when a reflective
 * step throws an exception, rather than propagating it.
 */
package com.solsatra.android.ANMP.GloftHOHM.PackageUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.ArrayMap;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.solsatra.android.ANMP.GloftHOHM.GLUtils.SUtils;
import com.solsatra.android.ANMP.GloftHOHM.PackageUtils.plugin.Plugin;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ProxySelector;

import org.apache.http.HttpHost;

public class AdBlockerPlugin implements Plugin {

	private static Activity activity;

	/**
	 * Once non-null, this wrapper stops onCreate and onPreResume from wrapping the default
	 * selector a second time.
	 */
	private ProxySelectorWrapper proxySelector = null;

	/**
	 * Reads a field whatever its access modifier and restores the previous accessibility flag
	 * afterwards; for static fields such as sJavaBridge, Field.get ignores obj.
	 */
	private static Object readField(Field field, Object obj)
	        throws IllegalArgumentException, IllegalAccessException {
		boolean oldAccessability = field.isAccessible();
		field.setAccessible(true);
		Object result = field.get(obj);
		field.setAccessible(oldAccessability);
		return result;
	}

	/**
	 * Pre-ICS path: gets the Network singleton for the view's context, reads its request queue and
	 * overwrites mProxyHost with an HttpHost built from url and port; returns false if a lookup
	 * yields null or a reflective step throws.
	 */
	private static boolean setProxyGingerbread (WebView wView, String url, int port) {
		HttpHost httpHost = new HttpHost(url, port);
		try {
			Class<?> networkClass = Class.forName("android.webkit.Network");
			if (networkClass == null) {
				return false;
			}
			Object networkObject = networkClass.getMethod("getInstance", android.content.Context.class).invoke(networkClass, wView.getContext());
			if (networkObject == null) {
				return false;
			}
			Field requestQueueField = networkClass.getDeclaredField("mRequestQueue");
			Object requestQueueObject = readField(requestQueueField, networkObject);
			if (requestQueueObject == null) {
				return false;
			}
			Field proxyHostField = Class.forName("android.net.http.RequestQueue").getDeclaredField("mProxyHost");
			boolean temp = proxyHostField.isAccessible();
			try {
				proxyHostField.setAccessible(true);
				proxyHostField.set(requestQueueObject, httpHost);
            } catch (Exception e) {
			} finally{
				proxyHostField.setAccessible(temp);
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}


	/**
	 * Used above Jelly Bean MR2: writes url and port into the http and https proxy system
	 * properties, then walks the application's registered receivers and calls onReceive with a
	 * PROXY_CHANGE intent on each one whose class name contains ProxyChangeListener.
	 */
	@SuppressLint("NewApi")
	private static boolean setProxyViaReceivers(final WebView wView, String url, int port, String canonicalOfOriginalContext) {

	 
	    Context context = SUtils.getApplicationContext();
     
	    System.setProperty("http.proxyHost", url);
	    // Concatenating with an empty string gives the decimal text of the port, so 8080 becomes
	    // "8080" and 0 becomes "0".
	    System.setProperty("http.proxyPort", port + "");
	    System.setProperty("https.proxyHost", url);
	    System.setProperty("https.proxyPort", port + "");


	    try
	    {
	      // getField finds only public fields, inherited ones included, and it looks them up on
	      // the class named by canonicalOfOriginalContext.
	      Field contextField =  Class.forName(canonicalOfOriginalContext).getField("mLoadedApk");

	      contextField.setAccessible(true);

	      Object oLoadedApk = contextField.get(context);

	      Field fldReceivers = Class.forName("android.app.LoadedApk").getDeclaredField("mReceivers");
	      fldReceivers.setAccessible(true);
	      // Each value in mReceivers is treated as another ArrayMap, and that map's keys are the
	      // receiver objects inspected below.
	      ArrayMap map = (ArrayMap)fldReceivers.get(oLoadedApk);

	      for (Object o2 : map.values())
	      {
	        for (Object e2Key : ((ArrayMap)o2).keySet())
	        {
	          Class receiverClass = e2Key.getClass();
	          if (receiverClass.getName().contains("ProxyChangeListener"))
	          {
	            Method onReceiveMethod = receiverClass.getDeclaredMethod("onReceive", new Class[] { Context.class, Intent.class });
	            Intent intent = new Intent("android.intent.action.PROXY_CHANGE");

	            // The application context is passed instead of the WebView's own context, and the
	            // intent carries no extras.
	            onReceiveMethod.invoke(e2Key, new Object[] { context, intent });
	          }
	        }
	      }

	      return true;
	    }
	    catch (Exception e)
	    {
	      // On failure, the message and the full stack trace are logged at verbose level under the
	      // GAME tag, and the method returns false.
	      StringWriter writer = new StringWriter();
	      e.printStackTrace(new PrintWriter(writer));
	      String stacktrace = writer.toString();
	      Log.v("GAME", "" + e.getMessage());
	      Log.v("GAME", stacktrace);
	    }
	    return false;
	}
	  

	/**
	 * Path for API levels above ICS MR1 up to Jelly Bean MR2: converts the WebView to a
	 * WebViewClassic, follows mWebViewCore and then mBrowserFrame to the static sJavaBridge, and
	 * passes it a ProxyProperties built from url, port and a null third argument.
	 */
	private static boolean setProxyViaWebViewClassic(WebView wView, String url, int port) {
		try {
			Method fromWebViewMethod = Class.forName("android.webkit.WebViewClassic").getDeclaredMethod("fromWebView", Class.forName("android.webkit.WebView"));
			Object webViewObj = fromWebViewMethod.invoke(null, wView);
			Field mWebViewCoreField = Class.forName("android.webkit.WebViewClassic").getDeclaredField("mWebViewCore");
			Object mWebViewCoreObject = readField(mWebViewCoreField, webViewObj);
			Field mBrowserFrameField = Class.forName("android.webkit.WebViewCore").getDeclaredField("mBrowserFrame");
			Object mBrowserFrameObject = readField(mBrowserFrameField, mWebViewCoreObject);
			Field sJavaBridgeField = Class.forName("android.webkit.BrowserFrame").getDeclaredField("sJavaBridge");
			Object sJavaBridgeObject = readField(sJavaBridgeField,mBrowserFrameObject);

			Constructor<?> proxyPropertiesCtor = Class.forName("android.net.ProxyProperties").getConstructor(String.class, int.class, String.class);
			Object proxyProperties    = proxyPropertiesCtor.newInstance(url, port, null);

			Method updateProxyInstanceMethod = Class.forName("android.webkit.JWebCoreJavaBridge").getDeclaredMethod("updateProxy", Class.forName("android.net.ProxyProperties"));
			updateProxyInstanceMethod.invoke(sJavaBridgeObject, proxyProperties);
			return true;
        } catch (Exception e) {
			return false;
		}
	}


	/**
	 * Returns the http proxy host and port read from system properties, or null when
	 * http.proxyHost is unset; index 2 is never filled, and the port entry can be null even when a
	 * host is present.
	 */
	public static String[] getProxyDetails() {

		String[] proxyDetails = new String[3];
		try
		{
			proxyDetails[0] = System.getProperty("http.proxyHost");
			proxyDetails[1] = System.getProperty("http.proxyPort");
		}
		catch(Exception E) {}
		
		if	(proxyDetails[0] != null)
			return proxyDetails;
		
		return null;
	}

	@SuppressWarnings("unused")
	public static boolean setProxyForWebview (WebView wView) {
		// Always passes an empty host and port 0. For example, API 15 goes to setProxyICS, API 18
		// to setProxyViaWebViewClassic, and API 19 or higher to setProxyViaReceivers, which sets
		// the properties to "" and "0", so getProxyDetails then returns a non-null array.
		if		(Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2)	return setProxyGingerbread(wView, "", 0);
		else if	(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)	return setProxyICS(wView, "", 0);
		else if	(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2)	return setProxyViaWebViewClassic(wView, "", 0);
		else									return setProxyViaReceivers(wView, "", 0, "android.app.Application");
	}

	/**
	 * Performs the same bridge update as setProxyViaWebViewClassic, but reads mWebViewCore
	 * directly from the WebView class itself.
	 */
	public static boolean setProxyICS(WebView w, String host, int port) {
		try {

			final Method method = Class.forName("android.webkit.JWebCoreJavaBridge").getDeclaredMethod(
					"updateProxy", Class.forName("android.net.ProxyProperties"));

			Field webViewCoreField = Class.forName("android.webkit.WebView").getDeclaredField("mWebViewCore");
			Object mWebViewCoreObject = readField(webViewCoreField, w);
			Field mBrowserFrameField = Class.forName("android.webkit.WebViewCore").getDeclaredField("mBrowserFrame");
			Object mBCoreObject = readField(mBrowserFrameField, mWebViewCoreObject);
			Field sJavaBridgeField = Class.forName("android.webkit.BrowserFrame").getDeclaredField("sJavaBridge");
			Object objectJavaBridge = readField(sJavaBridgeField,mBCoreObject);

			Constructor<?> ctor = Class.forName("android.net.ProxyProperties").getConstructor(
					String.class, int.class, String.class);

			Object proxyProperties    = ctor.newInstance(host, port, null);
			method.invoke(objectJavaBridge, proxyProperties);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void onCreate(Activity activity_, ViewGroup mainLayout_) {
		
		// Wraps the current default selector only when an http proxy host is set, and installs the
		// wrapper process-wide.
		if (getProxyDetails() != null) {
			if (proxySelector == null) {
				proxySelector = new ProxySelectorWrapper(ProxySelector.getDefault());
				ProxySelector.setDefault(proxySelector);
			}
		}
	}

	@Override
	public void onPreResume() {
		// Repeats the onCreate check, so a proxy property set after creation is still wrapped on
		// the next resume.
		if (getProxyDetails() != null) {
			if (proxySelector == null) {
				proxySelector = new ProxySelectorWrapper(ProxySelector.getDefault());
				ProxySelector.setDefault(proxySelector);
			}
		}
	}

	@Override
	public void onPostResume() {

	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Never consumes an activity result.
		return false;
	}

	/**
	 * Pausing leaves the installed selector in place.
	 */
	@Override
	public void onPause() {
	}

	@Override
	public void onPostPause() {
	}
}
