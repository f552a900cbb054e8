package com.solsatra.android.ANMP.GloftHOHM.PushNotification;

import android.content.SharedPreferences;
import android.content.Context;

import java.util.Calendar;

/**
 * Tells whether now is within the quiet hours set in Prefs (none are set by default).
 */
public class QuietHoursChecker {
	public static boolean isQuietHours(Context context) {
		SharedPreferences prefs = Prefs.get(context);
		int start = prefs.getInt(Prefs.QUIET_START, -1);
		int end = prefs.getInt(Prefs.QUIET_END, -1);
		// -1 means unset. Equal start and end gives no quiet hours rather than a whole day.
		if (start < 0 || end < 0 || start == end)
			return false;
		// Device local time. With 22 to 7, it is quiet at 23 and at 3 but not at 7.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// a window past midnight, e.g. 22 to 7
		return start < end ? hour >= start && hour < end : hour >= start || hour < end;
	}
}
