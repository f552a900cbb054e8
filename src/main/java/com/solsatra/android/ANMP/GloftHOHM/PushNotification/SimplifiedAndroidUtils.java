package com.solsatra.android.ANMP.GloftHOHM.PushNotification;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solsatra.android.ANMP.GloftHOHM.FrameworkApplication;
import com.solsatra.android.ANMP.GloftHOHM.GCMIntentService;
import com.google.android.gcm.GCMRegistrar;

/**
 * Starts the push system and shows pushes. The receivers set the image, sound and icon fields
 * below for each push before they call generateNotification.
 */
public class SimplifiedAndroidUtils {

	public static boolean bigPictureEnabled = false;
	public static String bigPictureSource = null;
	public static boolean customSoundEnabled = false;
	public static String customSoundName = null;
	public static boolean hasCustomIcon = false;
	public static String customIcon = null;

	public static PushDatabase pushDatabase = null;

	static boolean tokenReady = false;
	/**
	 * Seeded from the current time in seconds so that ids in a new process differ from the ids of
	 * notifications that may still be showing from an earlier run. Otherwise the new ones would
	 * replace them.
	 */
	private static int notificationId = (int) (System.currentTimeMillis() / 1000);

	/**
	 * The database is opened before anything else. A stored token goes to native code at once.
	 * With no stored token, registration starts and the token arrives later.
	 */
	public static void Init(Activity activity) {
		Context context = activity.getApplicationContext();
		database(context);
		LocalPushManager.init();
		String token = GCMRegistrar.getRegistrationId(context);
		// GCMRegistrar returns an empty string, not null, when the device is not yet registered.
		if (token.length() > 0) {
			setTokenReady();
			nativeSendRegistrationData(token);
		} else {
			GCMRegistrar.register(context, GCMIntentService.SENDER_ID);
		}
	}

	/** The application's context, for the members that are given none. */
	static Context getContext() {
		return FrameworkApplication.getContext();
	}

	public static native void nativeSendRegistrationData(String registrationId);

	public static void setTokenReady() {
		tokenReady = true;
	}

	/** pushDatabase, opened on first use */
	static PushDatabase database(Context context) {
		if (pushDatabase == null) {
			pushDatabase = new PushDatabase(context);
			pushDatabase.open();
		}
		return pushDatabase;
	}

	public static void AddEndpointRecordToDB(String registrationId) {
		ContentValues values = new ContentValues();
		// one endpoint row, replaced by each new token
		values.put("_id", 1);
		values.put("transport", "gcm");
		values.put("registration_id", registrationId);
		database(getContext()).replaceEndpoint(values);
	}

	/** Tells Android's backup service that PN.db has changed. */
	public static void BackupDatabase() {
		new BackupManager(getContext()).dataChanged();
	}

	public static boolean isTypeBlock(String type) {
		return Prefs.isTypeBlocked(getContext(), type);
	}

	/** The game's launch intent, carrying the push's data. */
	public static Intent getLaunchIntent(Context ctx, String msg, String type, String url, Bundle extras) {
		Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		// Falls back to an ACTION_MAIN intent limited to this package when the package has no
		// launcher entry.
		if (intent == null)
			intent = new Intent(Intent.ACTION_MAIN).setPackage(ctx.getPackageName());
		// NEW_TASK is required because the intent may be started from outside an activity.
		// SINGLE_TOP hands it to a running top activity instead of stacking a new instance.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (extras != null)
			intent.putExtras(extras);
		return intent;
	}

	public static void generateNotification(Context ctx, String msg, String subject, String type, Intent launch, Bundle extras) {
		// This id is both the notification id and the PendingIntent request code. Distinct codes
		// keep FLAG_UPDATE_CURRENT from overwriting the extras of another notification's intent.
		int id = notificationId++;
		PushBuilder b = PushBuilder.getBuilder(ctx);
		b.setSubject(subject);
		b.setMessage(msg);
		// a message of several lines is shown line by line
		b.setActions(msg.split("\n"));
		b.setWhen(System.currentTimeMillis());
		b.setContentIntent(PendingIntent.getActivity(ctx, id, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		b.setAutoCancel(true);
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reusing an id would replace that notification instead of adding one.
		nm.notify(id, b.build());
	}
}
