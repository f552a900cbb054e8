/*
 * Shows a full-screen HTML ad, either inside this Activity or as a layer added to the parent view,
 * and reports what happens to it through GLAds.trackEvent. startAd stores the content, cache URL
 * and tracking provider in static fields and starts StartAdThread. onCreate then builds the view
 * with createWebView, loads the HTML or a cached URI, and clears the stored content. handleAdData
 * records the creative ids and the start time that the track methods use for durations. Static
 * flags such as videoPlaying, backHandledByPage, closeSent and closeTracked are shared by the
 * activity callbacks, the JavaScript bridge and the posted runnables.
 */
package com.solsatra.glads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.solsatra.android.ANMP.GloftHOHM.GLUtils.controller.StandardHIDController;
import com.aldevio.avid.library.solsatra.session.AvidAdSessionManager;
import com.moat.analytics.mobile.MoatFactory;
import com.moat.analytics.mobile.WebAdTracker;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class GLAdFullScreen extends Activity
{
  /**
   * 1 for video ads and 0 otherwise; it picks the ad type id in every tracked event.
   */
  private static int adKind = 0;
  public static int campaignId = -1;
  /**
   * Set in onCreate and cleared in onDestroy, together with inActivity.
   */
  static Activity activity = null;
  /**
   * Set from the page through checkBackPressed; when true, the back key calls the page's
   * onBackPressed function.
   */
  static boolean backHandledByPage = false;
  public static AdConfig config = new AdConfig();
  static long resumeTime = 0L;
  public static boolean clickedAd = false;
  public static boolean closeRequested = false;
  static boolean closeSent;
  public static int creativeId = -1;
  public static Date closeDate;
  static boolean finishedWithoutContent = false;
  public static Date loadDate;
  public static int locationId = -1;
  public static boolean paused = false;
  static int pauseCount = 0;
  private static String trackingProvider = null;
  static long startTime = 0L;
  public static Date showDate;
  static FrameLayout rootContainer;
  public static boolean videoEnded = false;
  static boolean videoPlaying = false;
  static VideoView videoView;
  static RelativeLayout videoContainer;
  static ViewGroup.LayoutParams layoutParams = null;
  public static String adUrl;
  public static String clickUrl;
  public static String cachePath;
  static String html = null;
  static String cacheUrl = null;
  public static String baseUrl = null;
  private  static String trackingData = null;
  static boolean inActivity = false;
  private static WebAdTracker moatTracker;
  static com.aldevio.avid.library.solsatra.session.b avidSession = null;
  static WebView webView = null;
  static boolean webViewReady = false;
  static boolean skippable = false;
  static AtomicBoolean busyFlag = new AtomicBoolean(false);
  /**
   * Instance field, true only while the page is paused because the window lost focus, so
   * resumeWebPage resumes only what pauseWebPage paused.
   */
  private boolean pausedByFocus;
  /**
   * Limits trackPlayback to one event per pause; onResumeVideo clears it.
   */
  private static boolean closeTracked = false;

  /**
   * Clears closeRequested, then runs ReshowRunnable on the parent view's thread after 100 ms.
   */
  static void reshowAfterDelay()
  {
    closeRequested = false;
    GLAds.getParentView().postDelayed(new ReshowRunnable(), 100L);
  }

  @SuppressLint({"NewApi"})
  static void createWebView()
  {
    // webViewReady makes this a one-time build, and html must already be set because its content
    // picks the background color.
    if (!webViewReady)
    {
      Activity activity ;
      // Inside the activity the content view is replaced; otherwise the app context is used, and
      // it must be an Activity for the cast to succeed.
      if (inActivity)
        activity = GLAdFullScreen.activity;

      else
        activity = (Activity)Utils.getContext();

      if (GLAds.getParentView() != null)
      {
        rootContainer = new FrameLayout(activity);
        // A page that contains a video element gets a black background; all other pages stay
        // transparent.
        if (html.contains("</video>"))
          rootContainer.setBackgroundColor(Color.BLACK);
        else
          rootContainer.setBackgroundColor(Color.TRANSPARENT);

        if (inActivity)
          GLAdFullScreen.activity.setContentView(rootContainer);
        else {
          GLAds.getParentView().addView(rootContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        webView = new WebView(activity);
        webView.setVisibility(View.GONE);
        webView.setBackgroundColor(Color.argb(1, 255, 255, 255));
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        int uiFlags;
        // One device model gets a different flag value from all others.
        if (Build.MODEL.equals("GT-P7500"))
          uiFlags = 1796;
        else
          uiFlags = 1798;
        // Immersive sticky mode exists from API 19; API 11 to 18 get only the base flags, and
        // older releases set no flags.
        if (Build.VERSION.SDK_INT >= 19) {
          webView.setSystemUiVisibility(uiFlags | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else if (Build.VERSION.SDK_INT >= 11) {
          webView.setSystemUiVisibility(uiFlags);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        if (Build.VERSION.SDK_INT >= 11) webView.setOnSystemUiVisibilityChangeListener(new SystemUiListener());
        webView.setOnTouchListener(new FullScreenTouchListener());
        if (Build.VERSION.SDK_INT >= 21) webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        if (Build.VERSION.SDK_INT >= 19) webView.getSettings().setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= 17) webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        FullScreenWebViewClient webViewClient = new FullScreenWebViewClient(AdWebViewClient.FULL_SCREEN);
        webView.setWebViewClient(webViewClient);
        // With multi-window support the chrome client shares the web view client; otherwise a
        // default chrome client is installed.
        if (config.supportsMultipleWindows())
        {
          webView.getSettings().setSupportMultipleWindows(true);
          webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
          webView.setWebChromeClient(new FullScreenChromeClient(webViewClient, webView));
        }
        else
        {
          webView.setWebChromeClient(new DefaultChromeClient());
        }

        if (!TextUtils.isEmpty(config.userAgent)) {
          webView.getSettings().setUserAgentString(config.userAgent);
        }
        // Exposes JSInterface to page scripts under the name Android; it keeps the activity for
        // runOnUiThread and the root container.
        webView.addJavascriptInterface(new JSInterface(activity, rootContainer), "Android");
        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // trackingProvider must be set by startAd before this runs. "moat" attaches a web ad
        // tracker, and "avid" starts a display ad session built with the game version.
        if(trackingProvider.equals("moat")){
          moatTracker = MoatFactory.create(activity).createWebAdTracker(webView);
          moatTracker.track();
        }
        if(trackingProvider.equals("avid")) {
          com.aldevio.avid.library.solsatra.session.c avidContext =  new com.aldevio.avid.library.solsatra.session.c(GLAds.getGameVersion());
          avidSession = AvidAdSessionManager.startAvidDisplayAdSession(activity.getApplicationContext(),avidContext);
          avidSession.a(webView,activity);
        }
        // The web view joins the container only after any tracker or session is attached.
        rootContainer.addView(webView, layoutParams);
        webViewReady = true;
      }
    }
  }

  /**
   * Hands a controller input to FullScreenControllerEventTask on the parent view's thread; the
   * input is dropped when no parent view is set.
   */
  public static void OnControllerEvent(int keyCode, double playerIndex)
  {
    if (GLAds.getParentView() != null)
      GLAds.getParentView().post(new FullScreenControllerEventTask(keyCode, playerIndex));
  }

  /**
   * Parses the ad's JSON, and invalid JSON is ignored. Missing ids default to -1, "ad":"video"
   * selects adKind 1, and startTime becomes the base for later durations. The start event is sent
   * only when a creative id is present.
   */
  static void handleAdData(String json)
  {
    AdEvent event = new AdEvent();
    JSONObject adInfo = null;
    try
    {
      adInfo = new JSONObject(json);
    }
    catch (JSONException e)
    {
    }
    if (adInfo != null)
    {
      creativeId = adInfo.optInt("creative_id", -1);
      campaignId = adInfo.optInt("campaign_id", -1);
      locationId = adInfo.optInt("location_id", -1);
      if (adInfo.optString("ad", "").equals("video"))
        adKind = 1;
      else
        adKind = 0;

      startTime = System.currentTimeMillis();
      // showDate is set only the first time.
      if (showDate == null) showDate = new Date();
      if (creativeId != -1)
      {
        event.eventId = 165062;
        event.actionId = 165063;
        event.eventType = EventType.DEFAULT;
        event.creativeId = creativeId;
        event.campaignId = campaignId;
        event.locationId = locationId;
        event.adTypeId = (adKind == 1 ? 182346 : 182345);
        event.durationSeconds = 0;
        event.value = "0";
        GLAds.trackEvent(event);
      }
    }

  }

  /**
   * Ignored while fullScreenState is 1 or when no parent view exists. Otherwise the arguments are
   * stored for createWebView and onCreate before StartAdThread starts.
   */
  static void startAd(String content, String adId, boolean skip,
                      String base,String adTracking,String adProvider)
  {
    if (GLAds.fullScreenState != 1)
    {
      if (GLAds.getParentView() != null)
      {
        html = content;
        cacheUrl = base;
        trackingData = adTracking;
        skippable = skip;
        trackingProvider = adProvider;
        new StartAdThread().start();
      }
    }
  }

  // No preview bitmap is loaded for the video.
  static Bitmap loadBitmap(String imagePath)
  {
    return null;
  }

  /**
   * Posts CloseRunnable to the parent view's thread, so the parent view must already be set.
   */
  static void closeAd()
  {
    GLAds.getParentView().post(new CloseRunnable());
  }

  private static void scanWebView(WebView view)
  {
    new ScanWebViewThread(view).start();
  }

  static void dismissAd()
  {
    GLAds.getParentView().post(new DismissRunnable());
  }

  /**
   * Sends a click-type event with whole seconds since startTime, so 12500 ms gives 12. It also
   * sets closeSent, which stops onPauseVideo from sending a playback event.
   */
  static void trackCompletion()
  {
    if (creativeId != -1)
    {
      AdEvent adEvent = new AdEvent();
      adEvent.eventId = 165062;
      adEvent.actionId = 165064;
      adEvent.eventType = EventType.CLICK;
      adEvent.creativeId = creativeId;
      adEvent.campaignId = campaignId;
      adEvent.locationId = locationId;
      adEvent.adTypeId = (adKind == 1 ? 182346 : 182345);
      adEvent.value = "0";
      adEvent.durationSeconds = (int)((System.currentTimeMillis() - startTime) / 1000L);
      GLAds.trackEvent(adEvent);
      closeSent = true;
    }
  }

  /**
   * The action is the click action only when the ad was clicked and no close was requested. The
   * event type is COMPLETED only when the video ended and a close was requested.
   */
  static void trackClose()
  {
    if (creativeId != -1)
    {
      AdEvent adEvent = new AdEvent();
      adEvent.eventId = 165062;
      adEvent.actionId = ((clickedAd) && (!closeRequested) ? 165064 : 165065);
      adEvent.eventType = ((videoEnded) && (closeRequested) ? EventType.COMPLETED : EventType.DEFAULT);
      adEvent.creativeId = creativeId;
      adEvent.campaignId = campaignId;
      adEvent.locationId = locationId;
      adEvent.adTypeId = (adKind == 1 ? 182346 : 182345);
      adEvent.value = "0";
      adEvent.durationSeconds = (int)((System.currentTimeMillis() - startTime) / 1000L);
      GLAds.trackEvent(adEvent);
    }
  }

  /**
   * Sends the skip action with the seconds elapsed since startTime; nothing is sent without a
   * creative id.
   */
  static void trackSkip()
  {
    if (creativeId != -1)
    {
      AdEvent adEvent = new AdEvent();
      adEvent.eventId = 165062;
      adEvent.actionId = 226049;
      adEvent.eventType = 0;
      adEvent.creativeId = creativeId;
      adEvent.campaignId = campaignId;
      adEvent.locationId = locationId;
      adEvent.adTypeId = (adKind == 1 ? 182346 : 182345);
      adEvent.value = "0";
      adEvent.durationSeconds = (int)((System.currentTimeMillis() - startTime) / 1000L);
      GLAds.trackEvent(adEvent);
    }
  }

  /**
   * Same action as a click but with the BACKGROUND event type; onPauseVideo uses it when the ad is
   * paused.
   */
  static void trackPlayback()
  {
    if (creativeId != -1)
    {
      AdEvent adEvent = new AdEvent();
      adEvent.eventId = 165062;
      adEvent.actionId = 165064;
      adEvent.eventType = EventType.BACKGROUND;
      adEvent.creativeId = creativeId;
      adEvent.campaignId = campaignId;
      adEvent.locationId = locationId;
      adEvent.adTypeId = (adKind == 1 ? 182346 : 182345);
      adEvent.value = "0";
      adEvent.durationSeconds = (int)((System.currentTimeMillis() - startTime) / 1000L);
      GLAds.trackEvent(adEvent);
    }
  }

  /**
   * Only state 2 blocks showing, and any exception reports false.
   */
  static boolean canShowFullScreen()
  {
    boolean canShow = false;
    try
    {
      if (GLAds.fullScreenState != 2)
        canShow = true;
    }
    catch (Exception e)
    {
      canShow = false;
    }
    return canShow;
  }

  @SuppressLint({"NewApi"})
  static void onPauseVideo()
  {
    // Acts only while fullScreenState is 1. A playback event goes out once per pause unless
    // trackCompletion already ran. A playing video is suspended with any error ignored, and the
    // page pause is posted.
    if (GLAds.fullScreenState == 1)
    {
      if ((!closeSent) && (!closeTracked))
      {
        trackPlayback();
        closeTracked = true;
      }
      if ((videoPlaying) && (videoView != null))
      {
        try
        {
          videoView.suspend();
        }
        catch (Exception e)
        {
        }
      }
      if (webView != null)
        GLAds.getParentView().post(new PauseVideoRunnable());
    }
  }

  @SuppressLint({"NewApi"})
  static void onResumeVideo()
  {
    // Clearing closeTracked lets the next pause send a playback event again; the resume work runs
    // on ResumeVideoThread.
    if (GLAds.fullScreenState == 1)
    {
      closeTracked = false;
      new ResumeVideoThread().start();
    }
  }

  /**
   * With no video playing, back cancels the ad through GLAds, or calls the page's onBackPressed
   * when the page has said it handles back. During video playback, handleBackKey stops the video
   * instead.
   */
  static void handleBackPress()
  {
    if (!videoPlaying)
      if ((!backHandledByPage) || (webView == null)) {
        GLAds.cancelFullScreenAd(false, false);
      } else {
        try
        {
          webView.loadUrl("javascript:onBackPressed()");
        }
        catch (Exception e)
        {
        }
        return;
      }
    else
      JSInterface.handleBackKey();
  }

    /**
     * Skipped while the activity is paused, so pausedByFocus is set only by a loss of focus.
     */
    protected void pauseWebPage() {
      if (!paused) {
        pausedByFocus = true;
        webView.loadUrl("javascript:onPauseActive()");
      }
    }

    protected void resumeWebPage() {
      if (pausedByFocus) {
        pausedByFocus = false;
        webView.loadUrl("javascript:onResumeActive()");
      }
    }
  @Override
  public void onBackPressed()
  {
    handleBackPress();
  }

  /**
   * With no content stored by startAd, the activity sets finishedWithoutContent and finishes at
   * once. Otherwise the landscape extra picks the orientation, and then the view is built and
   * loaded.
   */
  @Override
  protected void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    inActivity = true;
    activity = this;
    Intent intent = getIntent();
    if (html == null)
    {
      finishedWithoutContent = true;
      finish();
    }
    else
    {
      if (intent.getBooleanExtra("landscape", false))
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
      else
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

      createWebView();
      closeSent = false;
      config.reset();
      // An empty cache URL loads the HTML inline against baseUrl; any other value loads the cached
      // file URI.
      if ("".equals(cacheUrl))
      {
        webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
      }else {
        webView.loadUrl(Utils.getCacheUri(Utils.AdType.FullScreen, cacheUrl));
      }
      // Clearing html makes any later onCreate that has no new startAd finish at once.
      html = null;
      cacheUrl = null;
    }
  }

  @Override
  protected void onDestroy()
  {
    // With inActivity false, createWebView goes back to using the app context; cleanup then runs
    // on its own thread.
    inActivity = false;
    activity = null;
    super.onDestroy();
    new CleanupThread(this).start();
  }

  @Override
  public boolean onGenericMotionEvent(MotionEvent event)
  {
    // Motion events go to StandardHIDController first and are consumed when it reports them
    // handled.
    if (StandardHIDController.HandleMotionEvent(event)) return true;

    return super.onGenericMotionEvent(event);
  }

  @Override
  protected void onPause()
  {
    // paused also makes pauseWebPage skip, and pauseCount counts every pause of this activity.
    paused = true;
    pauseCount = (1 + pauseCount);
    onPauseVideo();
    super.onPause();
  }

  @Override
  protected void onResume()
  {
    paused = false;
    onResumeVideo();
    super.onResume();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus)
  {
    if (webView != null)
    {
      try
      {
        // Focus loss pauses the page script and focus gain resumes it; any exception is swallowed.
        if (hasFocus) resumeWebPage(); else pauseWebPage();
        return;
      }
      catch (Exception e)
      {
      }
    }
  }

  /**
   * Methods that page scripts call through the Android bridge; playVideo posts its view work to
   * the activity's UI thread.
   */
  static class JSInterface
  {
    Context context;
    ViewGroup container;
    /**
     * Name of the page function to call after back stops a video; set by playVideo.
     */
    private static String backCallbackName = null;

    JSInterface(Context context, ViewGroup container)
    {
      this.context = context;
      this.container = container;
    }

    /**
     * Does nothing unless a video is playing. Otherwise it stops playback, removes the video
     * container from the root, and calls the stored page callback.
     */
    public static void handleBackKey()
    {
      if (GLAdFullScreen.videoPlaying)
      {
        GLAdFullScreen.videoPlaying = false;
        GLAdFullScreen.videoView.stopPlayback();
        GLAdFullScreen.videoView = null;
        GLAdFullScreen.videoContainer.removeAllViews();
        GLAdFullScreen.rootContainer.removeView(GLAdFullScreen.videoContainer);
        GLAdFullScreen.videoContainer = null;
        GLAdFullScreen.webView.loadUrl("javascript:" + backCallbackName + "()");
      }
    }

    @JavascriptInterface
    public void checkBackPressed(String handled)
    {
      // Only the exact string "true" turns page back handling on; null or any other value turns it
      // off.
      if ((handled != null) && (handled.equals("true")))
        GLAdFullScreen.backHandledByPage = true;
      else
        GLAdFullScreen.backHandledByPage = false;
    }

    @JavascriptInterface
    public void playVideo(String paramString1, String paramString2, String backCallback, String imagePath)
    {
      // Ignored while a video is already playing, so the stored callback name is not overwritten.
      if (!GLAdFullScreen.videoPlaying)
      {
        backCallbackName = backCallback;
        Bitmap preview = GLAdFullScreen.loadBitmap(imagePath);
        ((Activity)context).runOnUiThread(new PlayVideoTask(this, paramString1, backCallback, paramString2, preview));
      }
    }
  }
}
