/*
 * Builds an Android Notification from the state inherited from PushBuilder, after first
 * registering a notification channel whose id is the group, or the package name when group is
 * null. The expanded layout is chosen once: a big picture when that feature is on and the image
 * asset loads, an inbox of action lines when there is more than one action, and otherwise the big
 * text set at the start. Sound, vibration and light defaults are applied only outside quiet hours,
 * and a custom raw sound takes the place of the default sound when its resource exists.
 */
package com.solsatra.android.ANMP.GloftHOHM.PushNotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.solsatra.android.ANMP.GloftHOHM.R;

public class ChannelPushBuilder extends PushBuilder {

	public ChannelPushBuilder(Context ctx)	{
		super(ctx);
	}

	@Override
	public Notification build() {
		// a notification is shown only on a channel that exists
		String channelId = group != null ? group : context.getPackageName();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
				new NotificationChannel(channelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		Notification.Builder nb = new Notification.Builder(context);

		// The BigTextStyle set here is the fallback (style 1); styles 2 and 3 below replace it
		// with a second setStyle call, and the channel id matches the channel just registered.
		nb.setContentTitle(subject)
				.setContentText(message)

				.setSmallIcon(R.drawable.pn_status_icon)
				.setWhen(when)
				.setContentIntent(contentIntent)
				.setTicker(subject)
				.setAutoCancel(autoCancel)
				.setChannelId(channelId)
				.setPriority(priority)
				.setStyle(new Notification.BigTextStyle().bigText(message));

		int style = 0; // 1 = big text, 2 = big picture, 3 = inbox lines
		// Because && short-circuits, GetLocalAsset(context) runs only when big pictures are
		// enabled and a source is set. Example: with big pictures off, 3 actions give style 3 and
		// 1 action gives style 1.
		if (SimplifiedAndroidUtils.bigPictureEnabled && SimplifiedAndroidUtils.bigPictureSource != null && RemoteImageManager.GetLocalAsset(context)) {
			style = 2;
		} else {
			if (actions != null && actions.length > 1) {
				style = 3;
			} else {
				style = 1;
			}
		}

		Notification.BigPictureStyle bigPictureStyle = null;
		if (style == 2) {
			bigPictureStyle = new Notification.BigPictureStyle();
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
				// Example: actions {"a", "b", "c"} produce the lines c, b, a.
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
					// below sends that case to DEFAULT_ALL.
					int resId = resources.getIdentifier(SimplifiedAndroidUtils.customSoundName, "raw", context.getPackageName());

					if (resId > 0) {
						nb.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + SimplifiedAndroidUtils.customSoundName));
						// DEFAULT_SOUND is left out so the custom sound set just above is kept and
						// not replaced by the default sound.
						nb.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
					}
					else
					{
						nb.setDefaults(Notification.DEFAULT_ALL);
					}
				} catch (Exception exc) {
					// Any failure while resolving the sound falls back to full defaults, so the
					// notification still makes sound.
					nb.setDefaults(Notification.DEFAULT_ALL);
					exc.printStackTrace();
				}
			}
			else if(!this.ongoing){
				// An ongoing notification with no custom sound gets no defaults here, so it stays
				// silent and does not vibrate.
				nb.setDefaults(Notification.DEFAULT_ALL);
			}
		}

		// The large icon is decoded from whatever resource id PushTheme.getIcon() returns.
		nb.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), PushTheme.getIcon()));

		// A count of 0 or 1 is not shown, so the badge number appears only for two or more.
		if (number > 1)
			nb.setNumber(number);
		if (deleteIntent != null)
			nb.setDeleteIntent(deleteIntent);

		// the led blinks ledOnMs on and as long off
		if (ledSet && ledEnabled)
			nb.setLights(ledColor, ledOnMs, ledOnMs);

		return nb.build();
	}
}
