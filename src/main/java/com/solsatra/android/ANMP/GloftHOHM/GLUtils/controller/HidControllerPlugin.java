/*
 * Ties the HID controller listener to the activity lifecycle through the plugin interface: after
 * resume it tells StandardHIDController to resume listening, on pause it pauses listening, and the
 * remaining callbacks do nothing.
 */
package com.solsatra.android.ANMP.GloftHOHM.GLUtils.controller;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.solsatra.android.ANMP.GloftHOHM.PackageUtils.plugin.Plugin;

public class HidControllerPlugin implements Plugin {

    @Override
    public void onCreate(Activity activity_, ViewGroup mainLayout_) {
    }

    @Override
    public void onPreResume() {
    }

    @Override
    public void onPostResume() {
        StandardHIDController.ResumeControllerListener();
    }

    @Override
    public boolean onActivityResult(int requestCode_, int resultCode_, Intent data_) {
        // Always reports the activity result as not handled.
        return false;
    }

    @Override
    public void onPause() {
        StandardHIDController.PauseControllerListener();
    }

    @Override
    public void onPostPause() {
    }

}
