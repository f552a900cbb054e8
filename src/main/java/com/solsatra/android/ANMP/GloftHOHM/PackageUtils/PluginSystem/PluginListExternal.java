package com.solsatra.android.ANMP.GloftHOHM.PackageUtils.PluginSystem;

//******************************************
// For external plugin system
//******************************************

public class PluginListExternal
{
    // Add your external plugin classes in this list to load


    public static String[] externalPluginClasses = new String[] {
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
