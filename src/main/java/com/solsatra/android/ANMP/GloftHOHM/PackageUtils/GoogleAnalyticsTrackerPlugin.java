/*
 * Initialises GoogleAnalyticsTracker with the application context in onCreate, then reports
 * activity start after each resume and stop after each pause.
 */
package com.solsatra.android.ANMP.GloftHOHM.PackageUtils;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.solsatra.android.ANMP.GloftHOHM.FrameworkApplication;
import com.solsatra.android.ANMP.GloftHOHM.PackageUtils.plugin.Plugin;
import com.solsatra.android.ANMP.GloftHOHM.utils.GoogleAnalyticsTracker;

public class GoogleAnalyticsTrackerPlugin implements Plugin
{
    /**
     * Kept from onCreate so the later start and stop calls report the same activity.
     */
    private Activity activity = null;

    @Override
    public void onCreate(Activity activity, ViewGroup viewGroup)
    {
        this.activity = activity;
        GoogleAnalyticsTracker.Init(FrameworkApplication.getContext());
    }

    @Override
    public void onPreResume()
    {
    }
    
    @Override
    public void onPostResume() {
        // Paired with activityStop in onPostPause, so each resume–pause cycle produces one start
        // and one stop.
        GoogleAnalyticsTracker.activityStart(activity);
    }
    
    @Override
    public void onPostPause() {
        GoogleAnalyticsTracker.activityStop(activity);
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
