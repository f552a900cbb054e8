/*
 * Wraps the SQLite database opened through PushDatabaseHelper, which holds a Message table of
 * scheduled push messages and an Endpoint table of transport registrations. open() must succeed
 * before any other call; until then database is null, so each method fails inside its try block
 * and does nothing, and queryMessages returns null. Every method catches its own exceptions, so
 * callers never see a database error.
 */
package com.solsatra.android.ANMP.GloftHOHM.PushNotification;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class PushDatabase {

	// Database fields
	private SQLiteDatabase database;

	// HELPER
	private PushDatabaseHelper helper;
	
	// Message columns
	private String messageColumns[] = {
			"_id",
			"pn_alarm_id",
			"creation_time",
			"schedule_time",
			"message_group",
			"type",
			"message_content"
		};
	
	// Endpoint columns
	private String endpointColumns[] = {
			"_id",
			"transport",
			"registration_id"
	};

	/**
	 * Only the helper is created here; the database itself is obtained later by open().
	 */
	public PushDatabase(Context context) {
		helper = new PushDatabaseHelper(context);
	}
	
	public void open() {
		try {
			// getWritableDatabase creates or upgrades the file through the helper's onCreate or
			// onUpgrade when needed.
			database = helper.getWritableDatabase();
		} catch (SQLException e) {
			// the database stays unopened
		}
	}
	
	public void insertMessage(ContentValues values)  {
        // returns -1 on failing
		long insertId;
		
		try {
			insertId = database.insert("Message", null, values);

			Cursor cursor = database.query("Message", messageColumns, "_id" + " = " + insertId, null, null, null, null);
			cursor.moveToFirst();

			cursor.close();
        } catch (Exception e) {

        }
	}

	public void deleteByColumn(String columnname, String id) {
		try {
			// The column name is joined into the where clause while id is bound as an argument.
			// Example: deleteByColumn("pn_alarm_id", "7") removes every message whose alarm id is
			// "7".
			database.delete("Message", columnname + "=?", new String[]{id});
		} catch (Exception e) {

		}
	}

	/** Message rows: all of them when alarmId is null, else that alarm's. Null on error. */
	public Cursor queryMessages(String alarmId) {
		try {
			if (alarmId == null)
				return database.query("Message", messageColumns, null, null, null, null, null);
			// The returned cursor belongs to the caller, who must close it.
			return database.query("Message", messageColumns, "pn_alarm_id=?", new String[]{alarmId}, null, null, null);
		} catch (Exception e) {
			return null;
		}
	}

	public void replaceEndpoint(ContentValues values) {
		try {
			// replaces the row with the same key
			database.replace("Endpoint", null, values);
		} catch (Exception e) {

		}
	}
	
}
