/*
 * Refreshes the Google advertising ID state through Device each time the activity resumes; the
 * other hooks do no work.
 */
package com.solsatra.android.ANMP.GloftHOHM.PackageUtils;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.solsatra.android.ANMP.GloftHOHM.GLUtils.Device;
import com.solsatra.android.ANMP.GloftHOHM.PackageUtils.plugin.Plugin;

public class GoogleAdIdPlugin implements Plugin
{
    @Override
    public void onCreate(Activity activity, ViewGroup viewGroup)
    {
    }

    @Override
    public void onPreResume()
    {
        // Resetting the status first makes each resume start a fresh initialisation instead of
        // keeping the previous state.
        Device.resetGoogleAdIdStatus();
        Device.initGoogleAdId();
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
        return false;
    }
}
