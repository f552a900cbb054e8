/*
 * Names the plugin classes PluginManager tries to load first when the activity is created, so
 * these are created and called before the core list.
 */
package com.solsatra.android.ANMP.GloftHOHM.PackageUtils.plugin;

public class OptionalPlugins
{
	/**
	 * Order here is the order of creation and of every later callback. A name whose class cannot
	 * be found or built is only logged and skipped, so the list may name plugins absent from a
	 * build.
	 */
	public static String[] classNames = {	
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
