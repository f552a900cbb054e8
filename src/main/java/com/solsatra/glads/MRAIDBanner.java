/*
 * Drives a single MRAID banner through static state that every instance shares. show stores the ad
 * and posts a runnable to the parent view, and the MRAIDView callbacks then update the visibility,
 * expanded and shown flags and report banner state to GLAds. The static pause, resume, back-key
 * and close methods act on the same bannerView, mostly by posting runnables to the parent view's
 * queue. Layout comes from updateLayoutParams, which uses the anchor, the offsets and the screen
 * size for whichever of three parent layout kinds is in use. Tracking events carry on-screen
 * seconds, counted from the last load minus time spent paused or hidden.
 */
package com.solsatra.glads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.solsatra.glads.mraid.MRAIDNativeFeatureListener;
import com.solsatra.glads.mraid.MRAIDView;
import com.solsatra.glads.mraid.MRAIDViewListener;

import java.util.Date;

public class MRAIDBanner implements MRAIDNativeFeatureListener, MRAIDViewListener {
  /**
   * Held statically, so only one banner exists at a time, and every method and every listener
   * instance reads this one view.
   */
  static MRAIDView bannerView = null;
  /**
   * Rebuilt by updateLayoutParams, and it keeps its previous value when the parent is none of the
   * three handled layout kinds.
   */
  static ViewGroup.LayoutParams layoutParams = null;
  /**
   * Pixel offsets from the anchor; in a RelativeLayout parent a negative value becomes a right or
   * bottom margin instead.
   */
  private static int offsetX = 0;
  private static int offsetY = 0;
  // Anchor 3: bottom center
  private static int anchor = 3;
  /**
   * Start of the tracked duration, reset on each view load and again when tracking data arrives.
   */
  private static long loadStartTime = 0;
  /**
   * Zero means not paused; pause and a hidden view set it, and resume or becoming visible folds
   * the gap into pausedDuration.
   */
  private static long pauseStartTime = 0;
  private static long pausedDuration = 0;
  static MRAIDView.TrackingData trackingData = null;
  private static boolean expanded = false;
  /**
   * True from show until a close that is not just collapsing an expanded state; resume only
   * reposts the banner while this holds.
   */
  static boolean bannerShown = false;
  private static String adUrl = null;
  private static String adContent = null;
  static String adTag = null;
  static String adExtra = null;
  static String[] supportedFeatures = new String[] {"calendar", "inlineVideo", "sms", "storePicture", "tel"};

  /**
   * Forwards controller input to the banner's view and drops it when no banner exists.
   */
  public static void OnControllerEvent(int event, double value) {
    if(bannerView != null) {
      bannerView.OnControllerEvent(event, value);
    }
  }

  static void sendTrackingEvent(int level1, int level2, int level3, String message) {
    AdEvent evt = new AdEvent();
    // Worked example: loaded at 0 ms, paused from 20000 to 30000 and event at 45000 gives (45000 -
    // 0 - 10000) / 1000 = 35 seconds, with the division truncating.
    int duration = (int) ((System.currentTimeMillis() - loadStartTime - pausedDuration) / 1000);

    // If there's no tracking data, no need to do anything.
    // Also, if the tracking data is not yet loaded, just return...
    if(trackingData == null || !trackingData.isLoaded)
      return;

    evt.level1 = level1;
    evt.level2 = level2;
    evt.level3 = level3;
    // A null, empty or non-numeric id gives no event, and the caller's action still goes on.
    try {
      evt.creativeId = Integer.parseInt(trackingData.mCreativeId);
      evt.campaignId = Integer.parseInt(trackingData.mCampainId);
      evt.locationId = Integer.parseInt(trackingData.mLocationId);
    } catch(NumberFormatException ex) {
      return;
    }
    evt.source = 182344;
    evt.message = message;

    evt.duration = duration;
    GLAds.trackEvent(evt);
  }

  /**
   * Only acts while expanded, and the close runs later on the view's queue, not inside this call.
   */
  public static void closeExpandedBanner() {
    if(expanded && bannerView != null)
      GLAds.getParentView().post(new CloseExpandedRunnable());
  }

  /**
   * Detaches the view from the parent only; bannerView, layoutParams and the flags keep their
   * values, and any failure while removing is ignored.
   */
  public static void destroyBanner() {
    try {
      if (bannerView != null) {
        GLAds.getParentView().removeView(bannerView);
      }
    } catch(Exception ex) {}
  }

  /**
   * Returns true when the back key is taken to collapse an expanded banner, so the caller should
   * not handle it further; otherwise nothing is posted and it returns false.
   */
  public static boolean handleBackKey() {
    if(expanded && bannerView != null) {
      GLAds.getParentView().post(new HandleBackBannerRunnable());
      return true;
    } else
      return false;
  }

  public static void hideBanner() {
    GLAds.getParentView().post(new HideBannerRunnable());
  }

  static void updateLayoutParams() {
    // Uses the default display's full size in pixels, not the parent view's size.
    Display display = ((WindowManager)Utils.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    DisplayMetrics dm = new DisplayMetrics();
    display.getMetrics(dm);
    float density = dm.density;
    int width = 0, height = 0;
    int x = 0, y = 0;
    int[] rule = new int[] {RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_BOTTOM};

    // Compute width, height, x and y
    if (GLAds.isTablet())
    {
      // Use IAB 728x90 size
      width = (int)(0.9f * (Math.min(display.getWidth(), display.getHeight())));
      // Keeps the 728x90 ratio: on a 1600x2560 screen the width is 0.9 * 1600 = 1440 and the
      // height is 90 * 1440 / 728 = 178 after integer division.
      height = 90 * width / 728;
    }
    else
    {
      // Use IAB 320x50 size
      width = (int)(320 * density);
      // With a density of 2.0 the banner is 640 by 100 pixels.
      height = (int)(50 * density);
    }

    // x and y serve FrameLayout and AbsoluteLayout parents, while the two rules serve
    // RelativeLayout; an anchor outside 0 to 5 leaves x and y at 0 and keeps the bottom-center
    // rules.
    switch (anchor)
    {
      case 0: // top left
        x = offsetX;
        y = offsetY;
        rule[0] = RelativeLayout.ALIGN_PARENT_TOP;
        rule[1] = RelativeLayout.ALIGN_PARENT_LEFT;
        break;
      case 1: // top right
        x = offsetX + display.getWidth() - width;
        y = offsetY;
        rule[0] = RelativeLayout.ALIGN_PARENT_TOP;
        rule[1] = RelativeLayout.ALIGN_PARENT_RIGHT;
        break;
      case 2: // top center
        x = offsetX + (display.getWidth() - width) / 2;
        y = offsetY;
        rule[0] = RelativeLayout.ALIGN_PARENT_TOP;
        rule[1] = RelativeLayout.CENTER_HORIZONTAL;
        break;
      case 3: // bottom center
        // In the 1600-wide tablet example, x = offsetX + (1600 - 1440) / 2 = offsetX + 80.
        x = offsetX + (display.getWidth() - width) / 2;
        y = offsetY + display.getHeight() - height;
        rule[0] = RelativeLayout.CENTER_HORIZONTAL;
        rule[1] = RelativeLayout.ALIGN_PARENT_BOTTOM;
        break;
      case 4: // bottom left
        x = offsetX;
        y = offsetY + display.getHeight() - height;
        rule[0] = RelativeLayout.ALIGN_PARENT_LEFT;
        rule[1] = RelativeLayout.ALIGN_PARENT_BOTTOM;
        break;
      case 5: // bottom right
        x = offsetX + display.getWidth() - width;
        y = offsetY + display.getHeight() - height;
        rule[0] = RelativeLayout.ALIGN_PARENT_RIGHT;
        rule[1] = RelativeLayout.ALIGN_PARENT_BOTTOM;
        break;
    }

    // Update layout params
    if(GLAds.getParentView() instanceof RelativeLayout) {
      // Placement here comes from the rules, and the offsets become margins by sign: offsetX = -10
      // gives a left margin of 0 and a right margin of 10.
      layoutParams = new RelativeLayout.LayoutParams(width, height);
      ((RelativeLayout.LayoutParams)layoutParams).addRule(rule[0]);
      ((RelativeLayout.LayoutParams)layoutParams).addRule(rule[1]);
      ((RelativeLayout.LayoutParams)layoutParams).setMargins(
        (offsetX >= 0) ? offsetX : 0,
        (offsetY >= 0) ? offsetY : 0,
        (offsetX < 0) ? -offsetX : 0,
        (offsetY < 0) ? -offsetY : 0);
    } else if(GLAds.getParentView() instanceof FrameLayout) {
      // FrameLayout has no rules, so the absolute x and y go into the left and top margins.
      layoutParams = new FrameLayout.LayoutParams(width, height);
      ((FrameLayout.LayoutParams)layoutParams).setMargins(x, y, 0, 0);
    } else if(GLAds.getParentView() instanceof AbsoluteLayout) {
      layoutParams = new AbsoluteLayout.LayoutParams(width, height, x, y);
    }
  }

  /**
   * Returns whether the banner is visible.
   *
   * @return true if banner is on screen, false otherwise.
   */
  public static boolean isBannerVisible() {
    // A null bannerView throws inside the try, and the method then returns false.
    boolean result = false;
    try {
      result = (bannerView.getVisibility() == View.VISIBLE);
    } catch(Exception ex) {}
    return result;
  }

  /**
   * Returns whether the banner is expanded.
   *
   * @return true if the banner is expanded, false otherwise.
   */
  public static boolean isExpanded() {
    return expanded;
  }

  static void hideAndCloseBanner() {
    try {
      if (bannerView != null) {
        // The page gets its hide notice before the close command, and a null view or any exception
        // skips both.
        bannerView.sendJavaScriptOnHide();
        bannerView.sendCloseCommand();
      }
    } catch(Exception ex) {}
  }

  public static void pause() {
    // Stamped even with no banner, so resume still subtracts the paused time from later durations.
    pauseStartTime = System.currentTimeMillis();
    if (bannerView != null && GLAds.getParentView() != null) {
      GLAds.getParentView().post(new PauseBannerRunnable());
      // onPause runs right away on the calling thread, while the posted runnable runs later on the
      // view's queue.
      bannerView.onPause();
    }
  }

  public static void resume() {
    // A banner that was closed or never shown is not brought back, but the paused time is folded
    // in either way.
    if(bannerShown && adUrl != null && adContent != null && bannerView != null) {
      GLAds.getParentView().post(new ResumeBannerRunnable());
      bannerView.onResume();
    }
    if(pauseStartTime != 0) {
      pausedDuration += System.currentTimeMillis() - pauseStartTime;
      pauseStartTime = 0;
    }
  }

  /**
   * Offsets and anchor are stored and layoutParams is rebuilt synchronously before the runnable is
   * posted, so the runnable runs after the new params exist.
   */
  public static void setPositionAndAnchor(int x, int y, int newAnchor) {
    offsetX = x; offsetY = y;
    anchor = newAnchor;

    updateLayoutParams();
    GLAds.getParentView().post(new PositionUpdateRunnable());
  }

  /**
   * The ad data and bannerShown are recorded even when nothing is posted, so a later resume can
   * still act on them.
   */
  public static void show(String url, String content, String locationId, String creativeId, String creativeVersion) {
    adUrl = url;
    adContent = content;
    adTag = locationId;
    adExtra = creativeId;

    bannerShown = true;

    // When bannerStatus is 1 or there is no parent view, no view is built; otherwise the new
    // instance is handed to the runnable along with the url and creative version.
    if (GLAds.bannerStatus != 1 && GLAds.getParentView() != null) {
      MRAIDBanner self = new MRAIDBanner();
      GLAds.getParentView().post(new ShowBannerRunnable(url, self, creativeVersion));
    }
  }

  @Override
  public void mraidNativeFeatureCreateCalendarEvent(String eventJSON) {
  }

  @Override
  public void mraidNativeFeatureOpenBrowser(String url) {
    // Open the browser with the provided url.
    try {
      // The event is sent before the browser opens, and any failure, including a bad url, is
      // swallowed.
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
    if(bannerView != null) {
      // Restarting the clock here makes the LOADED event report a duration of 0, and later events
      // count from this point.
      trackingData = bannerView.getMRAIDTrackingData();
      pausedDuration = 0;
      pauseStartTime = 0;
      loadStartTime = System.currentTimeMillis();
      sendTrackingEvent(165062, 165063, EventType.LOADED, "0");
    }
  }

  @Override
  public void mraidViewClose(MRAIDView mraidView) {
    // A close while expanded only collapses the banner, which stays shown; a close from the normal
    // state ends it.
    if(!expanded) {
      bannerShown = false;
    }
    expanded = false;

    sendTrackingEvent(165062, 165065, EventType.INTERACTION, "closed");

    // Resume music.
    GLAds.resumeUserMusic();

    // The native callback may not be linked, and that error is ignored so the close handling still
    // completes.
    try {
      //glads nativeDelegate
      GLAds.nativeFullScreenAdWillHideCallback(false);
    } catch(UnsatisfiedLinkError err) {}
  }

  @Override
  public void mraidViewExpand(MRAIDView mraidView) {
    // Setting this lets handleBackKey and closeExpandedBanner act.
    expanded = true;

    sendTrackingEvent(165062, 165064, EventType.INTERACTION, "expanded");

    try {
      //glads nativeDelegate
      GLAds.nativeFullScreenAdWillDisplayCallback();
    } catch(UnsatisfiedLinkError err) {}
  }

  @Override
  public void mraidViewLoaded(MRAIDView mraidView) {
    if(bannerView != null)
      bannerView.setVisibility(View.VISIBLE);

    // Resetting pause state here drops any pause recorded before the load.
    pausedDuration = 0;
    pauseStartTime = 0;

    GLAds.onBannerLoaded();

    loadStartTime = System.currentTimeMillis();
    // Set only once, so later loads keep the first date.
    if(GLAdBanner.firstEventDate == null)
      GLAdBanner.firstEventDate = new Date();
    GLAds.setBannerState(1);
  }

  @Override
  public void mraidViewReceivedError(WebView view, int errorCode,
                                     String description, String failingUrl) {
  }

  @Override
  public boolean mraidViewResize(MRAIDView mraidView, int width, int height, int offsetX, int offsetY) {
    return false;
  }

  @Override
  public void mraidViewVisibilityChanged(int visibility) {
    // Hidden time counts like paused time: going hidden stamps pauseStartTime, becoming visible
    // adds the gap, and a stamp of zero means there is nothing to add.
    if (visibility == View.VISIBLE) {
      if (pauseStartTime != 0) {
        pausedDuration += System.currentTimeMillis() - pauseStartTime;
        pauseStartTime = 0;
      }
    } else {
      pauseStartTime = System.currentTimeMillis();
    }
  }
}
