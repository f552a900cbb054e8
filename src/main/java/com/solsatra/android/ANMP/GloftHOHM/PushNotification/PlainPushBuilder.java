/*
 * Builds a basic notification from the inherited PushBuilder state: title, text, status icon,
 * time, content intent, ticker and auto-cancel, with no channel and no expanded style. Outside
 * quiet hours it picks a custom raw sound when one is configured and found, and otherwise full
 * defaults. A large icon, a number above one and a delete intent are added last, and
 * getNotification() produces the result.
 */
package com.solsatra.android.ANMP.GloftHOHM.PushNotification;

import android.app.Notification;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.solsatra.android.ANMP.GloftHOHM.R;

public class PlainPushBuilder extends PushBuilder {
    public PlainPushBuilder(Context ctx) {
        super(ctx);
    }

    @Override
    public Notification build() {
        Notification.Builder nb = new Notification.Builder(context);
		nb.setContentTitle(subject)
		.setContentText(message)
		.setSmallIcon(R.drawable.pn_status_icon)
		.setWhen(when)
		.setContentIntent(contentIntent)
		.setTicker(subject)
		.setAutoCancel(autoCancel);

        // quiet hours check
        if(!QuietHoursChecker.isQuietHours(context)) {
            // setting sound
            if (SimplifiedAndroidUtils.customSoundEnabled && SimplifiedAndroidUtils.customSoundName != null) {
                try {
                    Resources resources = context.getResources();
                    // getIdentifier returns 0 when no raw resource has this name, so the check
                    // below falls back to DEFAULT_ALL.
                    int resId = resources.getIdentifier(SimplifiedAndroidUtils.customSoundName, "raw", context.getPackageName());

                    if (resId > 0) {
                        nb.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + SimplifiedAndroidUtils.customSoundName));
                        // DEFAULT_SOUND is left out so the custom sound set above is not replaced.
                        nb.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
                    }
                    else
                    {
                        nb.setDefaults(Notification.DEFAULT_ALL);
                    }
                } catch (Exception exc) {
                    nb.setDefaults(Notification.DEFAULT_ALL);
                    exc.printStackTrace();
                }
            }
            else {
                // With no custom sound configured, sound, vibration and lights all use the
                // defaults.
                nb.setDefaults(Notification.DEFAULT_ALL);
            }
        }

		nb.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), PushTheme.getIcon()));

		// Only counts of two or more are shown as a number.
		if (number > 1) nb.setNumber(number);
		if (deleteIntent != null) nb.setDeleteIntent(deleteIntent);

	    return nb.getNotification();
    }
}
