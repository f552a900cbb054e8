package com.solsatra.android.ANMP.GloftHOHM;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

public class SendInfoPlugin implements com.solsatra.android.ANMP.GloftHOHM.PackageUtils.PluginManager.AndroidPlugin
{
    @Override
    public void onPreNativePause()
    {
    }

    @Override
    public void onPluginStart(Activity paramActivity, ViewGroup paramViewGroup)
    {
        SendInfo.setContext(paramActivity);
    }

    @Override
    public boolean onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
    {
        return false;
    }

    @Override
    public void onPostNativePause()
    {
    }

    @Override
    public void onPostNativeResume()
    {
    }

    @Override
    public void onPreNativeResume()
    {
    }
}
