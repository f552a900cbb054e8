/*
 * Writes a diagnostic log only when an override file in the SD folder sets PRINT_QA_LOGS to 1; it
 * then checks by reflection whether the advertising-id info class exists and has its expected
 * methods. The other lifecycle hooks do nothing, and activity results are never claimed.
 */
package com.solsatra.android.ANMP.GloftHOHM.PackageUtils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;

import com.solsatra.android.ANMP.GloftHOHM.GLUtils.SUtils;
import com.solsatra.android.ANMP.GloftHOHM.PackageUtils.plugin.Plugin;

import java.lang.reflect.Method;

public class QALogsPlugin implements Plugin{
    private static Activity activity = null;

    @Override
    public void onCreate(Activity activity, ViewGroup container) {
        QALogsPlugin.activity = activity;

        String filePath = SUtils.getSDFolder() + "/qaTestingConfigs.txt";
        String cfgValue = SUtils.getOverriddenSetting(filePath, "PRINT_QA_LOGS");

        // A missing setting gives null, which is checked first so that equals is never called on
        // null; any value other than "1" skips the check.
        if (cfgValue != null && cfgValue.equals("1")) {
            checkAdvertisingId("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");
        }
    }

    @Override
    public void onPreResume() {

    }

    @Override
    public void onPostResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onPostPause() {

    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    // Logs whether the advertising id class exposes both expected methods
    void checkAdvertisingId(String class_name)
    {
        try {
            Class<?> c = Class.forName(class_name);

            Method[] methods = c.getMethods();

            int nMethods = 0;

            for (int i = 0; i < methods.length; ++i) {
                // Counts every public method whose name contains either string, so two overloads
                // of one name also reach 2 while a class with extra matching names logs the second
                // code.
                if(methods[i].getName().contains("getId") || methods[i].getName().contains("isLimitAdTrackingEnabled"))
                    ++nMethods;
            }

            if (nMethods == 2)
                Log.d("HEI", "8300");
            else
                Log.d("HEI", "8400");

        } catch (Exception e) {
            // Class.forName throws when the class is absent, which logs the third code.
            Log.e("HEI", "8500");
        }
    }
}
