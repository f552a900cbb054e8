package com.solsatra.android.ANMP.GloftHOHM.PackageUtils.PluginSystem;

//******************************************
// For internal plugin system
//******************************************

public class PluginListInternal
{
    // Add your internal plugin classes in this list to load
    public static String[] internalPluginClasses = new String[] {
        "com.solsatra.android.ANMP.GloftHOHM.PushNotification.PushNotificationPlugin",
        "com.solsatra.android.ANMP.GloftHOHM.PackageUtils.VirtualKeyboardPlugin",
		"com.solsatra.android.ANMP.GloftHOHM.PackageUtils.InGamePromotionPlugin",
		"com.solsatra.android.ANMP.GloftHOHM.GLUtils.controller.HidControllerPlugin",
        "com.solsatra.android.ANMP.GloftHOHM.PackageUtils.GoogleAnalyticsTrackerPlugin",
        "com.solsatra.android.ANMP.GloftHOHM.PackageUtils.LocationPlugin",
        "com.solsatra.android.ANMP.GloftHOHM.PackageUtils.LogoViewPlugin",
        "com.solsatra.android.ANMP.GloftHOHM.GLUtils.TrackingPlugin",
        "com.solsatra.android.ANMP.GloftHOHM.PackageUtils.AppDetectionPlugin",
        "com.solsatra.android.ANMP.GloftHOHM.PackageUtils.PermissionPlugin",
        "com.solsatra.android.ANMP.GloftHOHM.PackageUtils.ClipboardPlugin",
        "com.solsatra.android.ANMP.GloftHOHM.PackageUtils.AudioListenerPlugin",
        "com.solsatra.android.ANMP.GloftHOHM.PackageUtils.QALogsPlugin",
        "com.solsatra.android.ANMP.GloftHOHM.PackageUtils.GoogleAdIdPlugin",
        "com.solsatra.android.ANMP.GloftHOHM.PackageUtils.AdBlockerPlugin",
    };
}
