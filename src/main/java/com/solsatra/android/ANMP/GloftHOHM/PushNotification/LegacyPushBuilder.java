package com.solsatra.android.ANMP.GloftHOHM.PushNotification;

import android.content.Context;

/**
 * The builder for Android below 3.0; those systems are not run, so it builds as the plain one.
 */
public class LegacyPushBuilder extends PlainPushBuilder {
	public LegacyPushBuilder(Context ctx) {
		// Adds nothing; it builds exactly as PlainPushBuilder does.
		super(ctx);
	}
}
