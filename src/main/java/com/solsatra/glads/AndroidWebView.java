/*
 * Wraps one WebView that shows an ad for native code, which is identified by the parent handle and
 * receives events through the static native methods. Most calls post their work to the shared
 * static container's queue, so the work runs in call order on the UI thread after the WebView that
 * the constructor's StartWebView posts. SetContainer must be called before any instance is made.
 * Page, window, touch and JavaScript events arrive through AdWebViewClient, WebViewChromeClient
 * and the JavaScript interface, and they reach native code until Release marks the instance
 * released. Full-screen mode moves the WebView to a top layer and may force an orientation, with a
 * black view behind it.
 */
package com.solsatra.glads;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solsatra.android.ANMP.GloftHOHM.GLUtils.TopLayer;
import com.solsatra.android.ANMP.GloftHOHM.PackageUtils.AndroidUtils;

import java.util.HashMap;

public class AndroidWebView implements View.OnTouchListener {

	private static String TAG = "GLADS";
	/**
	 * Shared by every instance and set by SetContainer. Its post() queue orders the UI work of all
	 * instances.
	 */
	static ViewGroup container;
	WebView webView = null;
	View solidBlackView = null;
	int orientation = 0;

	/**
	 * Set inside PresentFullScreen's posted task and cleared by CloseFullScreen, so a second close
	 * does nothing.
	 */
	boolean isPresentingFullScreen = false;
	/**
	 * Set on the main thread by Release. Once it is true, the On* relays and onTouch stop calling
	 * native code, and ShouldOpenURL allows every URL.
	 */
	boolean isReleased = false;

	boolean openWithModalWebview = false;
	/**
	 * Holds the text given to the modal webview when a window opens. It stays "{}" until a
	 * mwvparams: URL replaces it.
	 */
	String modalWebviewParams = "{}";

	long parent;
	/**
	 * Maps each button id, boxed as an Integer, to the ImageButton placed inside the WebView, so
	 * SetButtonBounds and RemoveButton can find it.
	 */
	HashMap buttons;

	public AndroidWebView(long parent) {
		this.parent = parent;
		buttons = new HashMap();

		StartWebView();
	}

	public static void SetContainer(ViewGroup container) {
		AndroidWebView.container = container;
	}

	/**
	 * Decodes the image bytes into a bitmap and places a button at absolute x,y inside the
	 * WebView. The id serves as the view id, the map key and the value sent to native code on
	 * click. A repeated id keeps only the newest button in the map.
	 */
	void AddButton(final byte[] image, final int x, final int y, final int width, final int height, final int id) {
		container.post(new Runnable() {
			@Override
			public void run() {
				ImageButton button = new ImageButton(container.getContext());
				button.setId(id);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						NativeButtonClicked(parent, view.getId());
					}
				});
				button.setBackgroundColor(Color.TRANSPARENT);
				button.setScaleType(ImageView.ScaleType.CENTER_CROP);
				button.setPadding(0, 0, 0, 0);
				button.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
				buttons.put(id, button);
				webView.addView(button, new AbsoluteLayout.LayoutParams(width, height, x, y));
			}
		});
	}

	/**
	 * Inserts a full-size black view at the WebView's current index in the container, which puts
	 * it just behind the WebView to cover the screen while the orientation changes. The null check
	 * ensures repeated calls add it only once.
	 */
	public void AddSolidBlackViewToParent() {
		WebViewUtils.RunOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (solidBlackView != null)
					return;

				solidBlackView = new RelativeLayout(GLAdsV2.activity);
				solidBlackView.setBackgroundColor(Color.BLACK);
				container.addView(solidBlackView, container.indexOfChild(webView), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		});
	}

	void ClearCacheAndCookies() {
		container.post(new Runnable() {
			@Override
			public void run() {
				webView.clearCache(true);
				webView.clearHistory();

				// From API 22, CookieManager removes and flushes cookies directly. Older versions
				// wrap the removal in CookieSyncManager and sync it afterwards to persist it. In
				// both cases the cookies removed are process-wide, not just this WebView's.
				if (Build.VERSION.SDK_INT >= 22) {
					android.webkit.CookieManager.getInstance().removeAllCookies(null);
					android.webkit.CookieManager.getInstance().flush();
				} else {
					CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(webView.getContext());
					cookieSyncMngr.startSync();
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.removeAllCookie();
					cookieManager.removeSessionCookie();
					cookieSyncMngr.stopSync();
					cookieSyncMngr.sync();
				}
			}
		});
	}

	/**
	 * Synchronized and guarded by the flag, so the body runs once per presentation. It is reached
	 * from DismissFullScreen's posted task and directly from Release. The WebView is hidden while
	 * the orientation is restored and the top layer is dismissed, then shown again, and the black
	 * view is removed last.
	 */
	synchronized void CloseFullScreen() {
		if (!isPresentingFullScreen)
			return;

		isPresentingFullScreen = false;

		webView.setVisibility(View.GONE);

		AndroidUtils.SetOrientation(true);
		TopLayer.Dismiss(webView);
		webView.setVisibility(View.VISIBLE);

		RemoveSolidBlackViewFromParent();
	}

	public void DismissFullScreen() {
		container.post(new Runnable() {
			@Override
			public void run() {
				CloseFullScreen();
			}
		});
	}

	/**
	 * The flag is set at once on the caller's thread, and onCreateWindow reads it to choose
	 * between a modal webview and a transport window. Multiple windows are enabled in either case,
	 * while file-URL access is turned off only when the flag is enabled.
	 */
	void EnableOnCreateWindow(final boolean enabled) {
		openWithModalWebview = enabled;

		container.post(new Runnable() {
			@Override
			public void run() {
				webView.getSettings().setSupportMultipleWindows(true);
				webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

				if (enabled) {
					webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
					webView.getSettings().setAllowFileAccessFromFileURLs(false);
				}
			}
		});
	}

	public void EvaluateJavaScript(final String script, final int id) {
		container.post(new Runnable() {
			@Override
			public void run() {
				// Escapes the script into a JavaScript string literal so that eval runs it and the
				// bridge receives its result with the id. Backslashes are escaped first so the
				// later escapes are not doubled. For example, x="1" with id 7 becomes
				// javascript:GLAdsV2.OnJavaScriptEvaluated(eval("x=\"1\""), 7);
				String quoted = script.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
				webView.loadUrl(String.format("javascript:GLAdsV2.OnJavaScriptEvaluated(eval(\"%s\"), %d);", quoted, id));
			}
		});
	}

	/**
	 * Implemented in native code. Each call carries the parent handle given to the constructor.
	 */
	public static native void NativeButtonClicked(long parent, int id);

	public static native long NativeGetTime();

	public static native void NativeOnCreateWindow(long parent, long time, String url);

	public static native void NativeOnFailedLoad(long parent);

	public static native void NativeOnFinishLoad(long parent);

	public static native void NativeOnJavaScriptEvaluated(long parent, String data, int id);

	public static native void NativeOnTouch(long parent);

	public static native boolean NativeShouldOpenURL(long parent, String url);

	/**
	 * Positions a box of width by height at x,y in the container's own layout type. RelativeLayout
	 * and FrameLayout use left and top margins, and AbsoluteLayout uses direct coordinates. Any
	 * other container type yields null.
	 */
	public ViewGroup.LayoutParams GetLayoutParams(int x, int y, int width, int height) {
		if (container instanceof RelativeLayout) {
			ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
			((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_PARENT_TOP);
			((RelativeLayout.LayoutParams) params).setMargins(x, y, 0, 0);

			return params;
		} else if (container instanceof FrameLayout) {
			ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(width, height);
			((FrameLayout.LayoutParams) params).setMargins(x, y, 0, 0);

			return params;
		} else if (container instanceof AbsoluteLayout) {
			ViewGroup.LayoutParams params = new AbsoluteLayout.LayoutParams(width, height, x, y);

			return params;
		}

		return null;
	}

	public long GetTime() {
		return NativeGetTime();
	}

	public WebView GetWebView() {
		return webView;
	}

	public void LoadHTMLFile(final String path) {
		container.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl("file://" + path);
			}
		});
	}

	public void LoadHTMLString(final String html, final String baseURL) {
		container.post(new Runnable() {
			@Override
			public void run() {
				webView.loadDataWithBaseURL(baseURL, html, "text/html", "UTF-8", null);
			}
		});
	}

	public void LoadURL(final String url) {
		container.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(url);
			}
		});
	}

	/**
	 * The relays below check isReleased first, so native code is not called for a parent that has
	 * already been released.
	 */
	public void OnCreateWindow(long time, String url) {
		if (isReleased)
			return;

		NativeOnCreateWindow(parent, time, url);
	}

	public void OnFailedLoad() {
		if (isReleased)
			return;

		NativeOnFailedLoad(parent);
	}

	public void OnFinishLoad() {
		if (isReleased)
			return;

		NativeOnFinishLoad(parent);
	}

	/**
	 * Annotated so JavaScript can call it. It passes evaluated data and its request id to native
	 * code.
	 */
	@JavascriptInterface
	public void OnJavaScriptEvaluated(String data, int id) {
		if (isReleased)
			return;

		NativeOnJavaScriptEvaluated(parent, data, id);
	}

	public void Pause() {
		container.post(new Runnable() {
			@Override
			public void run() {
				webView.onPause();
			}
		});
	}

	/**
	 * Stretches the WebView to fill its parent, presents it on the top layer and applies the
	 * requested orientation, which may add the black cover, before making it visible.
	 */
	public void PresentFullScreen(final int autoRotation) {
		container.post(new Runnable() {
			@Override
			public void run() {
				isPresentingFullScreen = true;

				webView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				TopLayer.Present(webView);

				SetOrientation(autoRotation);

				webView.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Runs on the main thread. It marks the instance released first so late callbacks stop, then
	 * closes any full-screen view. Plain clients replace the ad clients, the page is blanked and
	 * the view is detached. Because webView becomes null, no other method may be called
	 * afterwards.
	 */
	public void Release() {
		WebViewUtils.RunOnMainThread(new Runnable() {
			@Override
			public void run() {
				isReleased = true;

				CloseFullScreen();

				webView.setWebViewClient(new WebViewClient());
				webView.setWebChromeClient(new WebChromeClient());
				webView.loadUrl("about:blank");

				container.removeView(webView);
				webView = null;
			}
		});
	}

	void RemoveButton(final int id) {
		container.post(new Runnable() {
			@Override
			public void run() {
				ImageButton button = (ImageButton) buttons.get(id);
				webView.removeView(button);
				buttons.remove(id);
			}
		});
	}

	/**
	 * Not posted itself, so it must run on the UI thread; CloseFullScreen calls it from posted or
	 * main-thread tasks.
	 */
	void RemoveSolidBlackViewFromParent() {
		if (solidBlackView == null)
			return;

		container.removeView(solidBlackView);
		solidBlackView = null;
	}

	public void Resume() {
		container.post(new Runnable() {
			@Override
			public void run() {
				webView.onResume();
			}
		});
	}

	public void RunJavaScript(final String script) {
		container.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl("javascript:" + script);
			}
		});
	}

	public void SetBounds(final int x, final int y, final int width, final int height) {
		container.post(new Runnable() {
			@Override
			public void run() {
				webView.setLayoutParams(GetLayoutParams(x, y, width, height));
			}
		});
	}

	void SetButtonBounds(final int id, final int x, final int y, final int width, final int height) {
		container.post(new Runnable() {
			@Override
			public void run() {
				ImageButton button = (ImageButton) buttons.get(id);
				button.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y));
			}
		});
	}

	public void SetInitialScale(final int scale) {
		container.post(new Runnable() {
			@Override
			public void run() {
				webView.setInitialScale(scale);
			}
		});
	}

	/**
	 * Compares the device orientation on the caller's thread. When it differs, the black cover is
	 * queued before the rotation request so the relayout stays hidden. For example, if the device
	 * reports 1 and 2 is requested, the cover is added and then sensor landscape is requested.
	 */
	public void SetOrientation(final int newOrientation) {
		if (AndroidDevice.GetOrientation() != newOrientation)
			AddSolidBlackViewToParent();

		orientation = newOrientation;

		WebViewUtils.RunOnMainThread(new Runnable() {
			@Override
			public void run() {
				// 2 requests landscape, 1 requests portrait; other values leave the orientation unchanged
				if (newOrientation == 2)
					((Activity) container.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				else if (newOrientation == 1)
					((Activity) container.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		});
	}

	public void SetUseWideViewPort(final boolean value) {
		container.post(new Runnable() {
			@Override
			public void run() {
				webView.getSettings().setUseWideViewPort(value);
			}
		});
	}

	void SetUserAgent(final String userAgent) {
		container.post(new Runnable() {
			@Override
			public void run() {
				webView.getSettings().setUserAgentString(userAgent);
			}
		});
	}

	public void SetVisible(final boolean visible) {
		container.post(new Runnable() {
			@Override
			public void run() {
				// GONE also removes the WebView from layout, not just from view.
				webView.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		});
	}

	/**
	 * After release it returns true, so AdWebViewClient falls back to default handling instead of
	 * cancelling navigation.
	 */
	public boolean ShouldOpenURL(String url) {
		if (isReleased)
			return true;

		return NativeShouldOpenURL(parent, url);
	}

	/**
	 * webView stays null until this posted task runs. Tasks posted later to the same container run
	 * after it and can use webView.
	 */
	public void StartWebView() {
		final AndroidWebView self = this;

		container.post(new Runnable() {
			@Override
			public void run() {
				webView = new WebView(container.getContext());
				webView.setScrollContainer(false);
				webView.setVerticalScrollBarEnabled(false);
				webView.setHorizontalScrollBarEnabled(false);
				webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.setWebViewClient(new AdWebViewClient(self));
				webView.setWebChromeClient(new WebViewChromeClient(self));
				// The WebView starts hidden and transparent; SetVisible or PresentFullScreen
				// reveals it.
				webView.setVisibility(View.GONE);
				webView.setBackgroundColor(Color.TRANSPARENT);
				webView.getSettings().setAppCacheEnabled(false);
				webView.getSettings().setSupportZoom(false);
				webView.getSettings().setDefaultTextEncodingName("UTF-8");

				if (Build.VERSION.SDK_INT >= 21)
					webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

				if (Build.VERSION.SDK_INT >= 19)
					webView.getSettings().setLoadWithOverviewMode(true);

				if (Build.VERSION.SDK_INT >= 17)
					webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

				webView.setOnTouchListener(self);
				webView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

				container.addView(webView);

				// Exposes the bridge object to page JavaScript under the name GLAdsV2, which the
				// script built by EvaluateJavaScript calls.
				webView.addJavascriptInterface(new WebViewJavaScriptInterface(self), "GLAdsV2");
			}
		});
	}

	/**
	 * Reports every touch to native code but returns false, so the WebView still handles the touch
	 * itself.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (isReleased)
			return false;

		NativeOnTouch(parent);
		return false;
	}
}
