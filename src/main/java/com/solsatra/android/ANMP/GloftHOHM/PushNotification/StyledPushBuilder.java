/*
 * Builds an expanded notification from the inherited PushBuilder state, without a notification
 * channel. One layout is chosen: a big picture when that feature is on and the image asset loads,
 * an inbox listing the actions when there is more than one, and otherwise the big text set at the
 * start. Outside quiet hours it applies a custom raw sound when one is configured and found, and
 * otherwise full defaults. A large icon, a number above one and a delete intent are added before
 * build().
 */
package com.solsatra.android.ANMP.GloftHOHM.PushNotification;

import android.app.Notification;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.solsatra.android.ANMP.GloftHOHM.R;

public class StyledPushBuilder extends PushBuilder {
    public StyledPushBuilder(Context ctx) {
        super(ctx);
    }

    @Override
    public Notification build() {
        Notification.Builder nb = new Notification.Builder(context);

        // The BigTextStyle set here is the fallback (style 1); styles 2 and 3 below replace it
        // with another setStyle call.
        nb.setContentTitle(subject)
                .setContentText(message)
                .setSmallIcon(R.drawable.pn_status_icon)
                .setWhen(when)
                .setAutoCancel(autoCancel)
                .setContentIntent(contentIntent)
                .setTicker(subject)
				.setStyle(new Notification.BigTextStyle().bigText(message));

		int style = 0; // 1 = big text, 2 = big picture, 3 = inbox lines
		// GetLocalAsset(context) runs only when big pictures are enabled and a source is set,
		// because && short-circuits. Example: with big pictures off, 2 actions give style 3 and no
		// actions give style 1.
		if (SimplifiedAndroidUtils.bigPictureEnabled && SimplifiedAndroidUtils.bigPictureSource != null && RemoteImageManager.GetLocalAsset(context)) {
			style = 2;
		} else {
			if (actions != null && actions.length > 1) {
				style = 3;
			} else {
				style = 1;
			}
		}
		
		if (style == 2) {
			Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle();
			bigPictureStyle.setBigContentTitle(subject);
			bigPictureStyle.setSummaryText(message);
			bigPictureStyle.bigPicture(RemoteImageManager.GetAsset());
			nb.setStyle(bigPictureStyle);
		} 
		else if (style == 3) {
			Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
			
			inboxStyle.setBigContentTitle(subject);
			
			// lines are added newest first
			for (int i = actions.length - 1; i >= 0; i--) {		
				// Example: actions {"x", "y"} produce the lines y, x.
				inboxStyle.addLine(actions[i]);
			}
			
			nb.setStyle(inboxStyle);
		} 
        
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
                        // DEFAULT_SOUND is left out so the custom sound set above stays in effect.
                        nb.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
                    }
                    else
                    {
                        nb.setDefaults(Notification.DEFAULT_ALL);
                    }
                } catch (Exception exc) {
                    // Any failure while resolving the sound falls back to full defaults.
                    nb.setDefaults(Notification.DEFAULT_ALL);
                    exc.printStackTrace();
                }
            }
            else {
                nb.setDefaults(Notification.DEFAULT_ALL);
            }
        }

		nb.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), PushTheme.getIcon()));

		// Only counts of two or more are shown as a number.
		if (number > 1)
			nb.setNumber(number);
		if (deleteIntent != null)
			nb.setDeleteIntent(deleteIntent);

        return nb.build();
    }

}
