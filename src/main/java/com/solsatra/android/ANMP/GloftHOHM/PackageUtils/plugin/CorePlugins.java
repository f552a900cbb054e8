/*
 * Names the plugin classes PluginManager loads in its second pass, after the optional list; names
 * already loaded from that list, such as PushNotificationPlugin here, are skipped.
 */
package com.solsatra.android.ANMP.GloftHOHM.PackageUtils.plugin;

public class CorePlugins
{
	public static String[] classNames = {
		"com.solsatra.android.ANMP.GloftHOHM.SendInfoPlugin",
		"com.solsatra.GLSocialLib.SocialPlugin",
		"com.solsatra.glads.GLAdsPlugin",
		"com.solsatra.android.ANMP.GloftHOHM.iab.InAppBillingPlugin",
		"com.solsatra.android.ANMP.GloftHOHM.PackageUtils.LocationPlugin",
		"com.solsatra.android.ANMP.GloftHOHM.PushNotification.PushNotificationPlugin",
		"com.solsatra.android.ANMP.GloftHOHM.PopupslibPlugin",
		"com.solsatra.igp.InGamePromotionPlugin",
	};
}
