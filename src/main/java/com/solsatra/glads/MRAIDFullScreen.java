/*
 * Runs one MRAID interstitial at a time through static state. show posts a runnable to the parent
 * view, and the interstitial's callbacks on the listener move GLAds through its full-screen
 * states: state 1 once the ad is loaded and shown, and state 2 on hide or load error. inFullScreen
 * follows the show and hide callbacks and closeFullScreenAd. Pause, resume and visibility changes
 * feed the same paused-time accounting as the banner, so tracked durations are seconds since
 * showing minus time paused or hidden.
 */
package com.solsatra.glads;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.solsatra.glads.mraid.MRAIDInterstitial;
import com.solsatra.glads.mraid.MRAIDInterstitialListener;
import com.solsatra.glads.mraid.MRAIDNativeFeatureListener;
import com.solsatra.glads.mraid.MRAIDView;

import java.util.Date;

public class MRAIDFullScreen implements MRAIDInterstitialListener, MRAIDNativeFeatureListener {
  static private String LOG_TAG = "GLAds-MRAIDFullscreen";
  private static long showStartTime = 0;
  private static long pauseStartTime = 0;
  private static long pausedDuration = 0;
  /**
   * destroyFullScreenAd clears both interstitial and instance, and every static method checks
   * interstitial and its view before use.
   */
  static MRAIDInterstitial interstitial = null;
  static MRAIDFullScreen instance = null;
  static boolean inFullScreen = false;
  private static MRAIDView.TrackingData trackingData = null;
  static String[] supportedFeatures = new String[] {"calendar", "inlineVideo", "sms", "storePicture", "tel"};

  public static void OnControllerEvent(int event, double value) {
    if(interstitial != null && interstitial.getMraidView() != null) {
      interstitial.getMraidView().OnControllerEvent(event, value);
    }
  }
  
  private static void sendTrackingEvent(int level1, int level2, int level3, String message) {
    AdEvent evt = new AdEvent();
    // Example: shown at 0 ms, hidden from 5000 to 8000 and event at 12000 gives (12000 - 0 - 3000)
    // / 1000 = 9 seconds, truncated.
    int duration = (int) ((System.currentTimeMillis() - showStartTime - pausedDuration) / 1000);

    // If there's no tracking data, no need to do anything.
    // Also, if the tracking data is not yet loaded, just return...
    if(trackingData == null || !trackingData.isLoaded)
      return;

    evt.level1 = level1;
    evt.level2 = level2;
    evt.level3 = level3;
    // Ids that are not numeric give no event; the caller's action still goes on.
    try {
      evt.creativeId = Integer.parseInt(trackingData.mCreativeId);
      evt.campaignId = Integer.parseInt(trackingData.mCampainId);
      evt.locationId = Integer.parseInt(trackingData.mLocationId);
    } catch(NumberFormatException ex) {
      return;
    }
    evt.source = 182345;
    evt.message = message;

    evt.duration = duration;
    GLAds.trackEvent(evt);
  }

  /**
   * The close event is sent before hiding, and inFullScreen is cleared and the references dropped
   * even when no interstitial exists.
   */
  public static void closeFullScreenAd() {
    if(interstitial != null && interstitial.getMraidView() != null) {
      sendTrackingEvent(165062, 165065, EventType.CLOSE, "0");
      interstitial.hide();
      //AVID stuff
      if (interstitial.getMraidView().avidSession != null) {
        interstitial.getMraidView().avidSession.b();
        interstitial.getMraidView().avidSession = null;
      }
    }
    inFullScreen = false;
    destroyFullScreenAd();
  }

  /**
   * Only the references are dropped; trackingData and the timing fields keep their values until
   * the next load.
   */
  public static void destroyFullScreenAd() {
    interstitial = null;
    instance = null;
  }

  /**
   * Returns true whenever an interstitial view exists, so the back key is consumed while an ad is
   * up.
   */
  public static boolean handleBackKey() {
    if(interstitial != null && interstitial.getMraidView() != null) {
      GLAds.getParentView().post(new HandleBackFullScreenRunnable());
      return true;
    } else
      return false;
  }

  /**
   * Returns whether a full screen ad is displayed.
   *
   * @return true if a full screen ad is displayed.
   */
  public static boolean isInFullScreenAd() {
    return inFullScreen;
  }

  public static void pause() {
    // Stamped even without an ad, so resume always folds the gap into pausedDuration.
    pauseStartTime = System.currentTimeMillis();
    if(interstitial != null && interstitial.getMraidView() != null)
    {
      interstitial.getMraidView().onPause();
    }
  }

  public static void resume() {
    if(pauseStartTime != 0) {
      // Paused time is added before the view resumes.
      pausedDuration += System.currentTimeMillis() - pauseStartTime;
      pauseStartTime = 0;
    }
    if(interstitial != null && interstitial.getMraidView() != null)
    {
      interstitial.getMraidView().onResume();
    }
  }

  /**
   * Nothing happens when fullScreenAdStatus is 1 or there is no parent view; otherwise the ad is
   * built later on the view's queue.
   */
  public static void show(String url, String content, boolean imageOnly, String locationId, String creativeId, String creativeVersion) {
    if(GLAds.fullScreenAdStatus != 1 && GLAds.getParentView() != null) {
      GLAds.getParentView().post(new ShowFullScreenRunnable(url, locationId, creativeId, creativeVersion));
    }
  }

  @Override
  public void mraidInterstitialHide(MRAIDInterstitial mraidInterstitial) {
    inFullScreen = false;
    GLAds.cancelFullScreenAd(false, false);
    GLAds.setFullScreenAdState(2, false);
  }

  @Override
  public void mraidInterstitialLoaded(MRAIDInterstitial mraidInterstitial) {
    // The ad is shown as soon as it loads, and the clock starts from that moment with pause state
    // reset.
    if(interstitial != null && interstitial.getMraidView() != null) {
      interstitial.show();
      showStartTime = System.currentTimeMillis();
      pausedDuration = 0;
      pauseStartTime = 0;
      GLAds.onFullScreenAdLoaded();
      // Set only on the first load.
      if(GLAdFullScreen.showDate == null)
        GLAdFullScreen.showDate = new Date();
      GLAds.setFullScreenAdState(1, false);
    }
  }

  @Override
  public void mraidInterstitialReceivedError(WebView view, int errorCode,
                                             String description, String failingUrl) {
    // State 2 is set before the not-display helper runs, and a missing native link is ignored so
    // the state change stands.
    GLAds.setFullScreenAdState(2, false);
    try {
      GLAds.fullScreenAdWillNotDisplayHelper(NotDisplayReason.LOAD_ERROR);
    } catch(UnsatisfiedLinkError err) {}
  }

  @Override
  public void mraidInterstitialShow(MRAIDInterstitial mraidInterstitial) {
    inFullScreen = true;
  }

  @Override
  public void mraidInterstitialVisibilityChanged(MRAIDInterstitial mraidInterstitial, int visibility) {
    if (visibility == View.VISIBLE) {
      // Hidden time is treated as paused: the gap since the stamp is added only when a stamp
      // exists.
      if (pauseStartTime != 0) {
        pausedDuration += System.currentTimeMillis() - pauseStartTime;
        pauseStartTime = 0;
      }
    } else {
      pauseStartTime = System.currentTimeMillis();
    }
  }

  @Override
  public void mraidNativeFeatureCreateCalendarEvent(String eventJSON) {
  }

  @Override
  public void mraidNativeFeatureOpenBrowser(String url) {
    // Open the browser with the provided url.
    try {
      // Tracked before the intent starts, and any failure is swallowed.
      sendTrackingEvent(165062, 165064, EventType.INTERACTION, "0");
      Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      GLAds.getParentView().getContext().startActivity(browserIntent);
    } catch(Exception ex) {}
  }

  @Override
  public void mraidNativeFeaturePlayVideo(String url) {
    // Play the video with the provided url.
    try {
      sendTrackingEvent(165062, 165064, EventType.INTERACTION, "0");
      Intent videoIntent = new Intent(Intent.ACTION_VIEW);
      videoIntent.setDataAndType(Uri.parse(url), "video/*");
      GLAds.getParentView().getContext().startActivity(videoIntent);
    } catch(Exception ex) {}
  }

  @Override
  public void mraidNativeFeatureSendSms(String url) {
  }

  @Override
  public void mraidNativeFeatureStorePicture(String url) {
  }

  @Override
  public void mraidNativeFeatureTrackDataLoaded() {
    if(interstitial != null && interstitial.getMraidView() != null) {
      // Restarting the clock when tracking data arrives makes the LOADED event report 0 seconds.
      trackingData = interstitial.getMraidView().getMRAIDTrackingData();
      pausedDuration = 0;
      pauseStartTime = 0;
      showStartTime = System.currentTimeMillis();
      sendTrackingEvent(165062, 165063, EventType.LOADED, "0");
    }
  }
}
