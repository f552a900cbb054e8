/*
 * Exercises the push-message path under Robolectric. A C2DM RECEIVE broadcast should post one
 * notification, rebroadcast the message as JSON, and honour the blocked-type and enabled
 * preferences. A registration reply should pass its token to the engine and add one Endpoint row.
 * Broadcasts are delivered on the main looper, so every send is followed by idling it before the
 * assertions run. Started services are not run on their own here, so runStartedService hands each
 * one its intent by hand.
 */
package com.solsatra.android.ANMP.GloftHOHM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import com.solsatra.android.ANMP.GloftHOHM.PushNotification.Prefs;
import com.solsatra.android.ANMP.GloftHOHM.PushNotification.PushDatabaseHelper;
import com.solsatra.android.ANMP.GloftHOHM.PushNotification.ShadowSimplifiedAndroidUtils;
import com.solsatra.android.ANMP.GloftHOHM.PushNotification.SimplifiedAndroidUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
    private Application app;
    private NotificationManager nm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both of these are static, so they are cleared before each test to keep it independent of
        // earlier ones.
        SimplifiedAndroidUtils.pushDatabase = null;
        ShadowSimplifiedAndroidUtils.registrationData.clear();
    }

    /**
     * Every push built here has the subject "News", so only id, type and body vary between cases.
     * The type is what the blocked-types preference is matched against.
     */
    private Intent push(String id, String type, String body) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("id", id).putExtra("type", type).putExtra("body", body).putExtra("subject", "News");
    }

    /**
     * Counts are cumulative within a test, so later checks compare against the running total, not
     * a fresh count.
     */
    private List<Notification> posted() {
        return shadowOf(nm).getAllNotifications();
    }

    @Test
    public void broadcastPushIsPostedAndRebroadcastUnlessBlockedOrOff() throws Exception {
        // the game's launcher, as MainActivity declares it
        ComponentName game = new ComponentName(app, "com.solsatra.android.ANMP.GloftHOHM.MainActivity");
        // The launcher activity must be registered with a MAIN/LAUNCHER filter, because the
        // notification's tap intent is expected to target it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);

        app.sendBroadcast(push("p1", "info", "Your castle is ready"));
        // Without idling the main looper the receiver would not yet have run when the assertions
        // are reached.
        ShadowLooper.idleMainLooper();

        assertEquals(1, posted().size());
        Notification n = posted().get(0);
        assertEquals("News", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your castle is ready", n.extras.getString(Notification.EXTRA_TEXT));
        // The channel is looked up by the id the notification carries, so it must exist once the
        // notification is posted.
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        // getSavedIntent returns the intent wrapped in the PendingIntent, so the test can check
        // that a tap opens the game with the push id.
        Intent launch = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(game, launch.getComponent());
        assertEquals("p1", launch.getStringExtra("id"));

        // Keeps the last broadcast with the rebroadcast action. If none was sent, rebroadcast
        // stays null and the JSON parse below throws.
        Intent rebroadcast = null;
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if ("com.solsatra.android.ANMP.GloftHOHM_pushbroadcast".equals(i.getAction())) rebroadcast = i;
        JSONObject json = new JSONObject(rebroadcast.getStringExtra("get_broadcast_push"));
        assertEquals("p1", json.getString("id"));
        assertEquals("Your castle is ready", json.getString("body"));
        assertEquals("News", json.getString("subject"));

        // commit writes synchronously, so the receiver sees the blocked set before the next
        // broadcast. With "promo" blocked, push p2 must leave the count at 1.
        app.getSharedPreferences(Prefs.FILE, 0).edit().putStringSet(Prefs.BLOCKED_TYPES, Collections.singleton("promo")).commit();
        app.sendBroadcast(push("p2", "promo", "Sale"));
        ShadowLooper.idleMainLooper();
        assertEquals(1, posted().size());

        // Turning the enabled flag off suppresses even an unblocked "info" push, so the count is
        // still 1 after p3.
        app.getSharedPreferences(Prefs.FILE, 0).edit().putBoolean(Prefs.ENABLED, false).commit();
        app.sendBroadcast(push("p3", "info", "Off"));
        ShadowLooper.idleMainLooper();
        assertEquals(1, posted().size());
    }

    @Test
    public void serviceMessageWithSameIdIsPostedOnce() {
        // Calls onHandleIntent directly rather than broadcasting, so the id check is tested in the
        // service itself.
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
        service.onHandleIntent(push("m1", "info", "Hello"));
        // A second delivery with the same id must be dropped, leaving one notification.
        service.onHandleIntent(push("m1", "info", "Hello"));
        assertEquals(1, posted().size());
        assertEquals("Hello", posted().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    /** Hands the intent the receiver started to the GCM service, as the system does. */
    private void runStartedService() {
        // getNextStartedService removes the intent it returns, so each call consumes one start. In
        // the registration test the first start consumed was the REGISTER request.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        // The started intent goes both to buildService and to onHandleIntent, since the service's
        // work is not run automatically here.
        Robolectric.buildService(GCMIntentService.class, started).create().get().onHandleIntent(started);
    }

    private int endpoints() {
        // Counts rows in the Endpoint table through a fresh helper, closing the cursor before
        // returning.
        Cursor c = new PushDatabaseHelper(app).getReadableDatabase().query("Endpoint", null, null, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void registrationReplyGoesToEngineAndEndpointTableOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SimplifiedAndroidUtils.Init(activity);
        // Init with no stored token must start a REGISTER request. Consuming it here leaves the
        // queue empty for the later checks.
        assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(app).getNextStartedService().getAction());

        // the GCM service's reply, as it sends it
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory(app.getPackageName())
                .putExtra("registration_id", "tok-Device-01"));
        ShadowLooper.idleMainLooper();
        runStartedService();
        // registrationData is the shadow's record of every token handed to the engine, in order.
        assertEquals(Collections.singletonList("tok-Device-01"), ShadowSimplifiedAndroidUtils.registrationData);
        Cursor c = new PushDatabaseHelper(app).getReadableDatabase().query("Endpoint", null, null, null, null, null, null);
        c.moveToFirst();
        assertEquals(1, c.getCount());
        // The row is stored with transport "gcm" alongside the token.
        assertEquals("gcm", c.getString(c.getColumnIndex("transport")));
        assertEquals("tok-Device-01", c.getString(c.getColumnIndex("registration_id")));
        c.close();

        // an error reply changes nothing
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory(app.getPackageName())
                .putExtra("error", "AUTHENTICATION_FAILED"));
        ShadowLooper.idleMainLooper();
        runStartedService();
        // An error reply carries no registration_id, so it adds no token and no second Endpoint
        // row.
        assertEquals(Collections.singletonList("tok-Device-01"), ShadowSimplifiedAndroidUtils.registrationData);
        assertEquals(1, endpoints());

        // the next start finds the stored token and registers no more
        SimplifiedAndroidUtils.Init(activity);
        // The second Init hands the stored token to the engine again, so the list now holds it
        // twice. It starts no REGISTER service, which the null check below confirms.
        assertEquals(Arrays.asList("tok-Device-01", "tok-Device-01"), ShadowSimplifiedAndroidUtils.registrationData);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
