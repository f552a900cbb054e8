/*
 * Defines the schema of PN.db at version 1: a Message table with an autoincrement id and six
 * required text columns, and an Endpoint table of transport and registration id. onCreate runs the
 * first time the file is opened. onUpgrade drops both tables and rebuilds them, so all stored rows
 * are lost when the version rises.
 */
package com.solsatra.android.ANMP.GloftHOHM.PushNotification;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PushDatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * Raising this value makes onUpgrade run, which discards every stored message and endpoint.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "PN.db";

	public PushDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		
		database.execSQL("create table "
				+ "Message"
				+ "(_id integer primary key autoincrement, "
				+ "pn_alarm_id text not null, "
				+ "creation_time text not null, "
				+ "schedule_time text not null, "
				+ "message_group text not null, "
				+ "type text not null, "
				+ "message_content text not null);");
		
		// Endpoint's _id is a plain integer primary key, so replace() with an existing _id
		// overwrites that row.
		database.execSQL("create table "
				+ "Endpoint" + "("
				+ "_id integer primary key, "
				+ "transport text not null, "
				+ "registration_id text not null);");
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		
		database.execSQL("DROP TABLE IF EXISTS " + "Message");
		database.execSQL("DROP TABLE IF EXISTS " + "Endpoint");
		onCreate(database);
	}
}
