/*
 * Base for notification builders: the setters only store values in package-private fields, and
 * build() is left to the subclasses. getBuilder picks the subclass from the running SDK level.
 */
package com.solsatra.android.ANMP.GloftHOHM.PushNotification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public abstract class PushBuilder {

	public abstract Notification build();

	/* static */

	public static PushBuilder getBuilder(Context ctx) {

		// SDK below 11 gets LegacyPushBuilder, 11 to 15 PlainPushBuilder, 16 to 25
		// StyledPushBuilder, 26 and above ChannelPushBuilder; e.g. SDK 14 fails both tests and
		// reaches the plain branch.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// below 3.0
			return new LegacyPushBuilder(ctx);

		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// 4.1 and above
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// Android 8.0 and above
				return new ChannelPushBuilder(ctx);
			} else {
				return new StyledPushBuilder(ctx);
			}
		} else {
			return new PlainPushBuilder(ctx);
		}

	}

	/* PushBuilder */

	Context context;
	String message;
	String subject;
	PendingIntent contentIntent;
	PendingIntent deleteIntent;
	int flags;
	long when;
	boolean autoCancel;
	int number;
	String[] actions;

	// LED
	int ledColor;
	int ledOnMs;
	boolean ledEnabled;
	/**
	 * Set only by setLights, so it tells an explicit call, even with color 0 and LEDs off, from
	 * the zero defaults.
	 */
	boolean ledSet;

	boolean ongoing;

	String group;

	/**
	 * Stored as given; no range is checked.
	 */
	int priority;

	/* construct */
	public PushBuilder(Context ctx) {
		this.context = ctx;
		message = subject = null;
		deleteIntent = contentIntent = null;
		flags = 0;
		when = 0;
		// Auto-cancel is on unless setAutoCancel(false) is called.
		autoCancel = true;
		// Zero means no number has been given.
		number = 0;
		actions = null;
		ledColor = 0;
		ledOnMs = 0;
		ledEnabled = false;
		ledSet = false;
		ongoing = false;
		group = null;
		priority = 0;
	}

	@SuppressWarnings("deprecation")
	public void setNumber(int number) {
		this.number = number;
	}
	
	@SuppressWarnings("deprecation")
	public void setLights(int color, int onMs, boolean enabled) {
		ledColor = color;
		ledOnMs = onMs;
		ledEnabled = enabled;
		ledSet = true;
	}

	@SuppressWarnings("deprecation")
	public void setWhen(long when) {
		this.when = when;
	}

	@SuppressWarnings("deprecation")
	public void setContentIntent(PendingIntent intent) {
		contentIntent = intent;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@SuppressWarnings("deprecation")
	public void setAutoCancel(boolean cancel) {
		autoCancel = cancel;
	}

	@SuppressWarnings("deprecation")
	public void setActions(String[] titles) {
		actions = titles;
	}

	@SuppressWarnings("deprecation")
	public void setPriority(int p) {
		priority = p;
	}

	@SuppressWarnings("deprecation")
	public void setDeleteIntent(PendingIntent intent) {
		deleteIntent = intent;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	@SuppressWarnings("deprecation")
	public void setOngoing(boolean ongoing) {
		this.ongoing = ongoing;
	}

	@SuppressWarnings("deprecation")
	public void setGroup(String group) {
		this.group = group;
	}

}
