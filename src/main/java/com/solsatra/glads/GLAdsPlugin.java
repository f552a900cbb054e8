/*
 * Connects host lifecycle callbacks to GLAds: start stores the activity and parent view, native
 * pause and resume go to GLAds, and activity results are never consumed.
 */
package com.solsatra.glads;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

public class GLAdsPlugin
  implements com.solsatra.android.ANMP.GloftHOHM.PackageUtils.PluginManager.AndroidPlugin
{
  public static Activity activity = null;

  @Override
  public void onPreNativePause()
  {
    GLAds.onPreNativePause();
  }

  @Override
  public void onPluginStart(Activity activity, ViewGroup parentView)
  {
    // GLAds and AndroidDevice both receive the same parent view.
    GLAds.setParentView(parentView);
    AndroidDevice.SetContainer(parentView);
    GLAdsPlugin.activity = activity;
  }

  @Override
  public boolean onActivityResult(int requestCode, int resultCode, Intent data)
  {
    return false;
  }

  @Override
  public void onPostNativePause()
  {
    GLAds.pause();
  }

  @Override
  public void onPostNativeResume()
  {
    GLAds.resume();
  }

  @Override
  public void onPreNativeResume()
  {
  }
}
