package com.solsatra.android.ANMP.GloftHOHM.PushNotification;

import android.content.Context;

import com.solsatra.android.ANMP.GloftHOHM.R;

/**
 * The large icon of a push: the push's own drawable when it names one, else the app's icon.
 */
public class PushTheme {
	public static int getIcon() {
		Context ctx = SimplifiedAndroidUtils.getContext();
		if (SimplifiedAndroidUtils.hasCustomIcon && SimplifiedAndroidUtils.customIcon != null) {
			int id = ctx.getResources().getIdentifier(SimplifiedAndroidUtils.customIcon, "drawable", ctx.getPackageName());
			// getIdentifier gives 0 for an unknown name, and the app icon is used instead.
			if (id > 0)
				return id;
		}
		int icon = ctx.getApplicationInfo().icon;
		// Used when the application declares no icon.
		return icon != 0 ? icon : R.drawable.pn_status_icon;
	}
}
