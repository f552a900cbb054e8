package com.solsatra.android.ANMP.GloftHOHM.PushNotification;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;

/**
 * The player's push settings: pushes on or off, blocked push types, quiet hours.
 */
public class Prefs {
	public static final String FILE = "PushNotificationPrefs";
	/**
	 * Pushes are on until this is set false.
	 */
	public static final String ENABLED = "enabled";
	/** a string set of push types */
	public static final String BLOCKED_TYPES = "blocked_types";
	/** hours of the day, 0 to 24; quiet from start up to end */
	public static final String QUIET_START = "quiet_start";
	/**
	 * Both hours must be set and must differ for quiet hours to apply.
	 */
	public static final String QUIET_END = "quiet_end";

	static SharedPreferences get(Context context) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public static boolean isEnabled(Context context) {
		return get(context).getBoolean(ENABLED, true);
	}

	static boolean isTypeBlocked(Context context, String type) {
		// When the set is unset, no type is blocked.
		return get(context).getStringSet(BLOCKED_TYPES, Collections.<String>emptySet()).contains(type);
	}
}
