package com.solsatra.android.ANMP.GloftHOHM;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

public class SendInfoPlugin implements com.solsatra.android.ANMP.GloftHOHM.PackageUtils.plugin.Plugin
{
    @Override
    public void onPause()
    {
    }

    @Override
    public void onCreate(Activity paramActivity, ViewGroup paramViewGroup)
    {
        SendInfo.setContext(paramActivity);
    }

    @Override
    public boolean onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
    {
        return false;
    }

    @Override
    public void onPostPause()
    {
    }

    @Override
    public void onPostResume()
    {
    }

    @Override
    public void onPreResume()
    {
    }
}
