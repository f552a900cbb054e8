/*
 * SetAlarm writes each push as a "local" row in PushDatabase, keyed by its alarm id, with its
 * Bundle kept as JSON. It then sets an RTC_WAKEUP alarm. LoadAlarmInfo rebuilds every alarm from
 * those rows, and TriggerAlarm broadcasts a stored row at once. Each alarm's PendingIntent is
 * identified by the alarm id's hash code, which is what lets CancelAlarm find it again. Content
 * makes the round trip as string values only.
 */
package com.solsatra.android.ANMP.GloftHOHM.PushNotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Schedules local pushes: each is a Message row in PushDatabase and an alarm that fires
 * LocalPushReceiver with the push's content.
 */
public class LocalPushManager {

	/** Nothing to prepare: the alarms live in AlarmManager and the pushes in PushDatabase. */
	public static void init() {
	}

	/** Stores the push and sets its alarm for the time when (ms since 1970). */
	public static void SetAlarm(Context context, Bundle content, long when, String alarmId) {
		// The id is added before the Bundle is serialised, so both the stored JSON and the alarm
		// intent carry it.
		content.putString("lID", alarmId);
		ContentValues values = new ContentValues();
		values.put("pn_alarm_id", alarmId);
		// Both times are stored as decimal strings. LoadAlarmInfo parses schedule_time back with
		// Long.parseLong.
		values.put("creation_time", String.valueOf(System.currentTimeMillis()));
		values.put("schedule_time", String.valueOf(when));
		values.put("message_group", "local");
		// A push without a type gets an empty string in this column.
		values.put("type", content.getString("type", ""));
		values.put("message_content", toJson(content).toString());
		SimplifiedAndroidUtils.database(context).insertMessage(values);
		schedule(context, content, when, alarmId);
	}

	/** Sets the alarm of every stored push again (alarms do not survive a reboot). */
	public static void LoadAlarmInfo(Context context) {
		Cursor cursor = SimplifiedAndroidUtils.database(context).queryMessages(null);
		if (cursor == null) return;
		while (cursor.moveToNext())
			schedule(context, readContent(cursor), Long.parseLong(cursor.getString(cursor.getColumnIndex("schedule_time"))), cursor.getString(cursor.getColumnIndex("pn_alarm_id")));
		cursor.close();
	}

	/** Shows the stored push now. */
	public static void TriggerAlarm(Context context, String alarmId) {
		Cursor cursor = SimplifiedAndroidUtils.database(context).queryMessages(alarmId);
		if (cursor == null) return;
		if (cursor.moveToFirst())
			context.sendBroadcast(alarmIntent(context, readContent(cursor)));
		cursor.close();
	}

	public static void CancelAlarm(Context context, String alarmId) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// PendingIntent matching ignores extras, so an empty Bundle with the same request code and
		// target finds the scheduled alarm.
		am.cancel(pendingIntent(context, new Bundle(), alarmId));
	}

	static void schedule(Context context, Bundle content, long when, String alarmId) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, when, pendingIntent(context, content, alarmId));
	}

	static PendingIntent pendingIntent(Context context, Bundle content, String alarmId) {
		// FLAG_UPDATE_CURRENT makes a reschedule under the same id swap in the new content rather
		// than keep the old extras.
		return PendingIntent.getBroadcast(context, alarmId.hashCode(), alarmIntent(context, content), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	static Intent alarmIntent(Context context, Bundle content) {
		return new Intent(context, LocalPushReceiver.class).putExtra(context.getPackageName() + ".alarm_content", content);
	}

	static JSONObject toJson(Bundle content) {
		JSONObject json = new JSONObject();
		for (String key : content.keySet()) {
			try {
				// Bundle.getString gives null for a value that is not a String, and JSONObject.put
				// with null leaves the key out. As a result, only string entries are stored.
				json.put(key, content.getString(key));
			} catch (Exception e) {}
		}
		return json;
	}

	static Bundle readContent(Cursor cursor) {
		Bundle content = new Bundle();
		try {
			// If the column is missing or the JSON is bad, the exception is swallowed, and the
			// Bundle is returned empty or only partly filled.
			JSONObject json = new JSONObject(cursor.getString(cursor.getColumnIndex("message_content")));
			for (Iterator<String> it = json.keys(); it.hasNext(); ) {
				String key = it.next();
				content.putString(key, json.getString(key));
			}
		} catch (Exception e) {}
		return content;
	}
}
