/*
 * Hands the activity to AppDetection.init once, when onCreate runs; the resume, pause and
 * activity-result hooks do no work.
 */
package com.solsatra.android.ANMP.GloftHOHM.PackageUtils;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.solsatra.android.ANMP.GloftHOHM.AppDetection;
import com.solsatra.android.ANMP.GloftHOHM.PackageUtils.plugin.Plugin;

public class AppDetectionPlugin implements Plugin
{
    private static Activity activity;

    @Override
    public void onCreate(Activity activity, ViewGroup viewGroup)
    {
        AppDetection.init(activity);
    }

    @Override
    public void onPreResume()
    {
    }
    
    @Override
    public void onPostResume() {
    }
    
    @Override
    public void onPostPause() {
    }
    
    @Override
    public void onPause() {
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Returning false leaves every activity result unclaimed, so other plugins can handle it.
        return false;
    }

}
