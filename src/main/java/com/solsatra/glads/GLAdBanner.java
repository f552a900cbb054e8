/*
 * Manages one banner ad shown in a WebView that is added to the view returned by
 * GLAds.getParentView(). All state is static, so there is one banner per process. createWebView
 * builds the view once, guarded by webViewCreated. updateLayout sizes and places it from the
 * anchor and offsets stored by setPositionAndAnchor. Most public entry points post Task objects to
 * the parent view, so view changes run on that view's thread. handleTrackEvent and sendClickEvent
 * report events through GLAds.trackEvent, sharing the creative, campaign and location ids, the
 * clicked flag and the clickTime timestamp.
 */
package com.solsatra.glads;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.moat.analytics.mobile.MoatFactory;
import com.moat.analytics.mobile.WebAdTracker;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"NewApi"})
class GLAdBanner
{
  // clicked is set by sendClickEvent and cleared whenever new ad info arrives; clickTime marks
  // when the current creative's info arrived and is the base for event durations.
  static boolean clicked = false;
  static long clickTime = 0L;
  // The default 3 is bottom-center, following the anchor mapping in updateLayout.
  private static int anchorPosition = 3;
  public static int campaignId = -1;
  public static int creativeId = -1;
  public static Date firstEventDate;
  // Built by updateLayout and read by createWebView; its concrete class matches the parent view's
  // layout type.
  static ViewGroup.LayoutParams layoutParams = null;
  public static int locationId = -1;
  private static int offsetX = 0;
  private static int offsetY = 0;
  static WebView webView = null;
  static boolean webViewCreated = false;
  private static String adProvider;
  public static AdConfig adConfig = new AdConfig();
  public static Date loadDate;
  public static Date showDate;
  public static String clickUrl;
  public static String userAgent;
  public static String cachePath;
  private static WebAdTracker moatTracker;

  // Hands a controller input to ControllerEventTask on the parent view's thread; the input is
  // dropped when no parent view is set.
  public static void OnControllerEvent(int event, double value)
  {
    if (GLAds.getParentView() != null) {
      GLAds.getParentView().post(new ControllerEventTask(event, value));
    }
  }

  // Converts dp to pixels, truncating toward zero: 50 at density 2.75 gives 137.5, stored as 137.
  private static int scaleByDensity(int size, float density)
  {
    return (int)(size * density);
  }

  public static void destroyBanner()
  {
    GLAds.getParentView().post(new DestroyBannerTask());
  }

  @SuppressLint({"NewApi"})
  static void createWebView()
  {
    // webViewCreated stops a second WebView from being added, and nothing is built while the
    // parent view is null.
    if ((!webViewCreated) && (GLAds.getParentView() != null))
    {
      webView = new WebView(Utils.getContext());
      // The view is created hidden, and this method never makes it visible.
      webView.setVisibility(View.GONE);
      // An alpha of 1 out of 255 makes the background almost fully transparent.
      webView.setBackgroundColor(Color.argb(1, 255, 255, 255));
      webView.setVerticalScrollBarEnabled(false);
      webView.setHorizontalScrollBarEnabled(false);
      webView.getSettings().setJavaScriptEnabled(true);
      webView.getSettings().setAppCacheEnabled(false);
      webView.getSettings().setSupportZoom(false);
      webView.getSettings().setDefaultTextEncodingName("UTF-8");
      webView.getSettings().setUseWideViewPort(false);
      // Mixed-content mode needs API 21 and the media-gesture setting needs API 17, so older
      // releases skip those calls.
      if (Build.VERSION.SDK_INT >= 21) webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
      webView.setOnTouchListener(new BannerTouchListener());
      if (Build.VERSION.SDK_INT >= 17) webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
      AdWebViewClient client = new AdWebViewClient(AdWebViewClient.BANNER);
      webView.setWebViewClient(client);
      // Multi-window support and the chrome client are installed only when the ad config asks for
      // them; the chrome client gets the same web view client.
      if (adConfig.supportsMultipleWindows())
      {
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new AdChromeClient(client, webView));
      }
      if (!TextUtils.isEmpty(adConfig.userAgent)) {
        webView.getSettings().setUserAgentString(adConfig.userAgent);
      }
      // updateLayout must run before addView below so that layoutParams match the current anchor
      // and parent type.
      updateLayout();
      // adProvider is the provider passed to the most recent show call that was not ignored.
      if (adProvider.equals("moat"))
      {
        moatTracker = MoatFactory.create(GLAdsPlugin.activity).createWebAdTracker(webView);
        moatTracker.track();
      }
      // Turns the wide viewport back on after the false set above; it is paired with an initial
      // scale of 1 percent.
      if (adConfig.useWideViewPort)
      {
        webView.setInitialScale(1);
        webView.getSettings().setUseWideViewPort(true);
      }
      GLAds.getParentView().addView(webView, layoutParams);
      webViewCreated = true;
    }
  }

  // Sets width, height and position, then stores them in layoutParams. Tablets get 90% of the
  // shorter screen side at a 728 by 90 ratio, so a 1200x1920 screen gives width 1080 and height
  // 90*1080/728 = 133. Phones get 320 by 50 dp.
  private static void updateLayout()
  {
    int y;
    int x;
    int width;
    WindowManager windowManager = (WindowManager)Utils.getContext().getSystemService("window");
    Display display = windowManager.getDefaultDisplay();
    DisplayMetrics metrics = new DisplayMetrics();
    display.getMetrics(metrics);
    float density = metrics.density;
    int height;
    if (GLAds.isTablet())
    {
      width = (int)(0.9F * Math.min(display.getWidth(), display.getHeight()));
      height = 90 * width / 728;
    }
    else
    {
      width = scaleByDensity(320, density);
      height = scaleByDensity(50, density);
    }
    // rule holds the two RelativeLayout rules; x and y are used only for FrameLayout and
    // AbsoluteLayout parents.
    int[] rule = new int[2];
    rule[0] = RelativeLayout.CENTER_HORIZONTAL;
    rule[1] = RelativeLayout.ALIGN_PARENT_BOTTOM;
    // anchors: 0 top-left, 1 top-right, 2 top-center, 3 bottom-center, 4 bottom-left, 5 bottom-right
    switch (anchorPosition)
    {
    case 0:
      y = offsetY;
      x = offsetX;
      rule[0] = RelativeLayout.ALIGN_PARENT_TOP;
      rule[1] = RelativeLayout.ALIGN_PARENT_LEFT;
      break;
    case 1:
      x = display.getWidth() - width + offsetX;
      y = offsetY;
      rule[0] = RelativeLayout.ALIGN_PARENT_TOP;
      rule[1] = RelativeLayout.ALIGN_PARENT_RIGHT;
      break;
    case 2:
      x = offsetX + (display.getWidth() - width) / 2;
      y = offsetY;
      rule[0] = RelativeLayout.ALIGN_PARENT_TOP;
      rule[1] = RelativeLayout.CENTER_HORIZONTAL;
      break;
    case 3:
      x = offsetX + (display.getWidth() - width) / 2;
      // Example: display height 1920, banner height 137 and offsetY 0 give y = 1783, flush with
      // the bottom edge.
      y = display.getHeight() - height + offsetY;
      rule[0] = RelativeLayout.CENTER_HORIZONTAL;
      rule[1] = RelativeLayout.ALIGN_PARENT_BOTTOM;
      break;
    case 4:
      x = offsetX;
      y = display.getHeight() - height + offsetY;
      rule[0] = RelativeLayout.ALIGN_PARENT_LEFT;
      rule[1] = RelativeLayout.ALIGN_PARENT_BOTTOM;
      break;
    case 5:
      x = display.getWidth() - width + offsetX;
      y = display.getHeight() - height + offsetY;
      rule[0] = RelativeLayout.ALIGN_PARENT_RIGHT;
      rule[1] = RelativeLayout.ALIGN_PARENT_BOTTOM;
      break;
    // An unknown anchor gives 0,0 for frame and absolute parents but keeps the bottom-center rules
    // for a RelativeLayout.
    default:
      y = 0;
      x = 0;
      break;
    }
    // For a RelativeLayout, a positive offset becomes a left or top margin and a negative one a
    // right or bottom margin, so offsetX -20 gives a right margin of 20. Any parent that is none
    // of the three types leaves layoutParams as it was.
    if ((GLAds.getParentView() instanceof RelativeLayout))
    {
      layoutParams = new RelativeLayout.LayoutParams(width, height);
      ((RelativeLayout.LayoutParams)layoutParams).addRule(rule[0]);
      ((RelativeLayout.LayoutParams)layoutParams).addRule(rule[1]);
      ((RelativeLayout.LayoutParams)layoutParams).setMargins(offsetX >= 0 ? offsetX : 0, offsetY >= 0 ? offsetY : 0, offsetX < 0 ? -offsetX : 0, offsetY < 0 ? -offsetY : 0);
    }
    else if ((GLAds.getParentView() instanceof FrameLayout))
    {
      // Frame parents receive the absolute x and y as left and top margins.
      layoutParams = new FrameLayout.LayoutParams(width, height);
      ((FrameLayout.LayoutParams)layoutParams).setMargins(x, y, 0, 0);
    }
    else if ((GLAds.getParentView() instanceof AbsoluteLayout))
    {
      layoutParams = new AbsoluteLayout.LayoutParams(width, height, x, y);
    }
  }

  // Parses ad info sent by the page, and invalid JSON is ignored. If an earlier creative is still
  // recorded and no click was sent for it, an event for that creative is sent first, with the
  // seconds since its info arrived. The ids are then replaced and an event for the new creative is
  // sent with duration 0.
  public static void handleTrackEvent(String json)
  {
    AdEvent event = new AdEvent();
    JSONObject adInfo = null;
    try
    {
      adInfo = new JSONObject(json);
    }catch (JSONException e) {
    }if (adInfo != null)
    {
      // firstEventDate is set only once, by the first valid ad info.
      if (firstEventDate == null) firstEventDate = new Date();
      if ((!clicked) && (creativeId > -1))
      {
        event.eventId = 165062;
        event.actionId = 165065;
        event.eventType = EventType.DEFAULT;
        event.creativeId = creativeId;
        event.campaignId = campaignId;
        event.locationId = locationId;
        event.adTypeId = 182344;
        event.value = "0";
        event.durationSeconds = (int)((System.currentTimeMillis() - clickTime) / 1000L);
        clicked = false;
        GLAds.trackEvent(event);
      }
      // Missing keys become -1, and a creative id of -1 turns off the extra event on the next
      // call.
      creativeId = adInfo.optInt("creative_id", -1);
      campaignId = adInfo.optInt("campaign_id", -1);
      locationId = adInfo.optInt("location_id", -1);
      // Restarts the duration timer and clears the click flag for the new creative.
      clickTime = System.currentTimeMillis();
      clicked = false;
      event.eventId = 165062;
      event.actionId = 165063;
      event.eventType = EventType.DEFAULT;
      event.creativeId = creativeId;
      event.campaignId = campaignId;
      event.locationId = locationId;
      event.adTypeId = 182344;
      event.value = "0";
      event.durationSeconds = 0;
      GLAds.trackEvent(event);
    }

  }

  public static void hideBanner()
  {
    GLAds.getParentView().post(new HideBannerTask());
  }

  // A null webView throws inside the try and is reported as not visible.
  public static boolean isBannerVisible()
  {
    boolean visible = false;
    try
    {
      if (webView.getVisibility() == View.VISIBLE) visible = true;
    }
    catch (Exception e)
    {
    }
    return visible;
  }

  // Pause and resume do nothing before the web view exists.
  public static void pause()
  {
    if (webViewCreated) {
      GLAds.getParentView().post(new PauseBannerTask());
    }
  }

  public static void resume()
  {
    if (webViewCreated) {
      GLAds.getParentView().post(new ResumeBannerTask());
    }
  }

  // Reports a click with the seconds since the creative's info arrived, then sets clicked, which
  // skips the extra event on the next handleTrackEvent.
  public static void sendClickEvent()
  {
    AdEvent event = new AdEvent();
    event.eventId = 165062;
    event.actionId = 165064;
    event.eventType = EventType.CLICK;
    event.creativeId = creativeId;
    event.campaignId = campaignId;
    event.locationId = locationId;
    event.adTypeId = 182344;
    event.value = "0";
    event.durationSeconds = (int)((System.currentTimeMillis() - clickTime) / 1000L);
    GLAds.trackEvent(event);
    clicked = true;
  }

  // Layout is recomputed at once on the caller's thread, then SetPositionTask is posted to the
  // parent view's thread.
  public static void setPositionAndAnchor(int x, int y, int anchor)
  {
    offsetX = x;
    offsetY = y;
    anchorPosition = anchor;
    updateLayout();
    GLAds.getParentView().post(new SetPositionTask());
  }

  // Ignored while GLAds.bannerState is 1. Only the third and first strings go to ShowBannerTask,
  // in that order.
  public static void show(String paramString1, String paramString2, String paramString3, String paramString4, String provider)
  {
    if (GLAds.bannerState != 1)
    {
      adProvider = provider;
      if (GLAds.getParentView() != null) GLAds.getParentView().post(new ShowBannerTask(paramString3, paramString1));
    }
  }
}
