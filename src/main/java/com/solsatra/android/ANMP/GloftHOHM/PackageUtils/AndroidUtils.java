package com.solsatra.android.ANMP.GloftHOHM.PackageUtils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.solsatra.android.ANMP.GloftHOHM.GLUtils.Device;
import com.solsatra.android.ANMP.GloftHOHM.MainActivity;

/**
 * Activity reference and lifecycle hooks of the plugin host. The native pause and resume steps are
 * MainActivity's own (it calls JNIBridge.NativeOnResume after the host resumes), so the hooks
 * around the plugin calls have nothing left to do here.
 */
public class AndroidUtils
{
    /**
     * Must be set before isPermissionEnabled or SetOrientation, which use it without a null check.
     */
    private static Activity activityRef = null;

    public static void SetActivityRef(Activity activity)
    {
        activityRef = activity;
    }

    /** Runtime permissions exist from API 23; below that an installed permission is granted. */
    public static boolean isPermissionEnabled(String permission)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        return activityRef.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** true gives the game back its own orientation (MainActivity's request) after a full-screen ad turned the screen. */
    public static void SetOrientation(boolean gameOrientation)
    {
        // false leaves in place whatever orientation the ad set.
        if (gameOrientation)
            activityRef.setRequestedOrientation(MainActivity.requestedOrientation);
    }

    public static boolean IsSimReady()
    {
        return Device.isSimReady();
    }

    /**
     * These hooks stay empty and remain callable by the plugin host around its plugin calls.
     */
    public static void onPreNativePause() {}

    public static void onPause() {}

    public static void onPostNativePause() {}

    public static void onPreNativeResume() {}

    public static void onResume() {}

    public static void onPostNativeResume() {}
}
