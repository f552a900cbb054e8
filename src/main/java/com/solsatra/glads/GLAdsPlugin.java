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
  public void onPluginStart(Activity paramActivity, ViewGroup paramViewGroup)
  {
    GLAds.setParentView(paramViewGroup);
    AndroidDevice.SetContainer(paramViewGroup);
    activity = paramActivity;
  }

  @Override
  public boolean onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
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
