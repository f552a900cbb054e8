/*
 * Covers the push setup in SimplifiedAndroidUtils and the notifications built from received
 * pushes. Init opens the push database and then either starts a registration request or, when a
 * token is already stored, hands that token to the engine, which the test reads from
 * ShadowSimplifiedAndroidUtils.registrationData. Received pushes are sent as broadcasts, and the
 * resulting notification is checked for its style, defaults and sound. PushBuilder is also checked
 * on its own. setUp resets the static database and token list, so each test starts empty.
 */
package com.solsatra.android.ANMP.GloftHOHM.PushNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SimplifiedAndroidUtilsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SimplifiedAndroidUtils.pushDatabase = null;
        ShadowSimplifiedAndroidUtils.registrationData.clear();
    }

    @Test
    public void initOpensStoreAndRegistersOrHandsStoredTokenToEngine() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SimplifiedAndroidUtils.Init(activity);

        assertNotNull(SimplifiedAndroidUtils.pushDatabase);
        // With no stored token, Init starts a registration service aimed at the Google services
        // package with the configured sender id, and hands nothing to the engine.
        Intent register = shadowOf(app).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
        assertEquals("com.google.android.gsf", register.getPackage());
        assertEquals("YOUR_GCM_SENDER_ID", register.getStringExtra("sender"));
        assertEquals(Collections.emptyList(), ShadowSimplifiedAndroidUtils.registrationData);

        // the next start, with the token the GCM library stored
        app.getSharedPreferences("com.google.android.gcm", 0).edit().putString("regId", "token-2").commit();
        SimplifiedAndroidUtils.Init(activity);
        assertEquals(Collections.singletonList("token-2"), ShadowSimplifiedAndroidUtils.registrationData);
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Broadcasts a push with the given body and an optional image path, then returns the single
     * notification it added; the test fails if the push added none or more than one.
     */
    private Notification push(String id, String body, String image) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("id", id).putExtra("type", "info").putExtra("body", body);
        if (image != null) intent.putExtra("image", image);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> before = shadowOf(nm).getAllNotifications();
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
        // the one the push added (the host keeps no order)
        List<Notification> added = new ArrayList<Notification>(shadowOf(nm).getAllNotifications());
        // Removing the notifications that existed before leaves only those this push added,
        // whatever order the shadow returns them in.
        added.removeAll(before);
        assertEquals(1, added.size());
        return added.get(0);
    }

    /**
     * The template extra holds the style's class name, which the test compares with the names of
     * the style classes.
     */
    private static String style(Notification n) {
        return n.extras.getString(Notification.EXTRA_TEMPLATE);
    }

    @Test
    public void styleFollowsImageAndLinesAndQuietHoursMuteSound() throws Exception {
        File image = new File(app.getCacheDir(), "banner.png");
        // Writes a real 4x4 PNG to disk, so the first push's image path loads and produces the
        // big-picture style.
        try (FileOutputStream out = new FileOutputStream(image)) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }

        Notification picture = push("s1", "Look", image.getPath());
        assertEquals(Notification.BigPictureStyle.class.getName(), style(picture));
        // With no quiet hours stored, the image push keeps every default, sound included.
        assertEquals(Notification.DEFAULT_ALL, picture.defaults);

        // a later push without an image gets none; several lines make an inbox
        assertEquals(Notification.InboxStyle.class.getName(), style(push("s2", "one\ntwo", null)));
        // an image that cannot be loaded falls back to big text
        assertEquals(Notification.BigTextStyle.class.getName(), style(push("s3", "Text", new File(app.getCacheDir(), "none.png").getPath())));

        // Quiet hours from 0 to 24 cover the whole day, so the next push falls inside them
        // whatever the clock says, and it must lose its default sound and have no sound set.
        app.getSharedPreferences(Prefs.FILE, 0).edit().putInt(Prefs.QUIET_START, 0).putInt(Prefs.QUIET_END, 24).commit();
        Notification quiet = push("s4", "Shh", null);
        assertEquals(0, quiet.defaults & Notification.DEFAULT_SOUND);
        assertNull(quiet.sound);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void builderAppliesPriorityAndLights() {
        PushBuilder builder = PushBuilder.getBuilder(app);
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setLights(0xff00ff00, 500, true);
        Notification n = builder.build();
        assertEquals(Notification.PRIORITY_HIGH, n.priority);
        // No count was set, so number stays 0; the lights call shows up in the colour and on-time
        // fields.
        assertEquals(0, n.number);
        assertEquals(0xff00ff00, n.ledARGB);
        assertEquals(500, n.ledOnMS);
    }
}
