/*
 * Hands the hosting activity to SendInfo as its context when the plugin is created; every other
 * lifecycle callback does nothing.
 */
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
    public void onCreate(Activity activity, ViewGroup viewGroup)
    {
        SendInfo.setContext(activity);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Returning false leaves every activity result for other handlers.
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
