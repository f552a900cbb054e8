/*
 * Follows a local push through LocalPushManager. SetAlarm stores a row in the push database and
 * schedules an alarm at the given time; sending the alarm's PendingIntent posts a notification and
 * removes the row; a boot broadcast schedules again any rows still stored. The alarm and
 * notification managers are inspected through Robolectric shadows, and the main looper is idled
 * after each send so the receivers have run before the checks.
 */
package com.solsatra.android.ANMP.GloftHOHM.PushNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LocalPushManagerTest {

    /**
     * Counts the stored rows for one alarm id and closes the cursor, so repeated queries do not
     * leave cursors open.
     */
    private static int rows(String alarmId) {
        Cursor c = SimplifiedAndroidUtils.pushDatabase.queryMessages(alarmId);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void scheduledPushFiresOnceAndBootSchedulesStoredAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Drops the static database so this run does not see rows left by an earlier test;
        // SetAlarm must set up the store itself before rows can query it.
        SimplifiedAndroidUtils.pushDatabase = null;
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        long when = System.currentTimeMillis() + 60000;

        Bundle content = new Bundle();
        content.putString("body", "Your troops are rested");
        content.putString("subject", "Barracks");
        content.putString("type", "info");
        LocalPushManager.SetAlarm(app, content, when, "rest");
        assertEquals(1, rows("rest"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(when, alarm.getTriggerAtMs());

        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        // The bundle's subject becomes the notification title and its body becomes the text.
        assertEquals("Barracks", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your troops are rested", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(0, rows("rest"));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // a stored push whose alarm a reboot has wiped
        LocalPushManager.SetAlarm(app, content, when + 1000, "harvest");
        // Cancelling removes the alarm but, as the boot check below relies on, leaves the stored
        // row behind, which matches a push whose alarm a reboot has wiped.
        LocalPushManager.CancelAlarm(app, "harvest");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        alarm = alarms.peekNextScheduledAlarm();
        assertEquals(when + 1000, alarm.getTriggerAtMs());
        // The rescheduled intent carries the stored content under the package name plus
        // ".alarm_content", with the alarm id stored under "lID".
        assertEquals("harvest", shadowOf(alarm.operation).getSavedIntent().getBundleExtra(app.getPackageName() + ".alarm_content").getString("lID"));
    }
}
