/*
 * Checks the plugins as a full game start loads them, with GameLaunch.start driving the launcher
 * intent, the installer and the engine start inside the Robolectric sandbox. Before each test,
 * Device's non-final statics are saved and the process-wide statics are reset with
 * GameLaunch.freshProcess. After each test, Device's statics are put back, because the sandbox
 * keeps statics from one test to the next. The first test reads the plugin manager's list by
 * reflection and compares it with the listed class names, then sends pause, resume and an activity
 * result through the controller. The second test feeds locations through the shadow
 * LocationManager and checks that LocationPlugin ignores the one that arrives after the pause.
 */
package com.solsatra.android.ANMP.GloftHOHM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;

import com.solsatra.android.ANMP.GloftHOHM.GLUtils.Device;
import com.solsatra.android.ANMP.GloftHOHM.PackageUtils.AdBlockerPlugin;
import com.solsatra.android.ANMP.GloftHOHM.PackageUtils.AppDetectionPlugin;
import com.solsatra.android.ANMP.GloftHOHM.PackageUtils.AudioFocusListener;
import com.solsatra.android.ANMP.GloftHOHM.PackageUtils.AudioListenerPlugin;
import com.solsatra.android.ANMP.GloftHOHM.PackageUtils.ClipboardPlugin;
import com.solsatra.android.ANMP.GloftHOHM.PackageUtils.GoogleAdIdPlugin;
import com.solsatra.android.ANMP.GloftHOHM.PackageUtils.GoogleAnalyticsTrackerPlugin;
import com.solsatra.android.ANMP.GloftHOHM.PackageUtils.LocationPlugin;
import com.solsatra.android.ANMP.GloftHOHM.PackageUtils.LogoViewPlugin;
import com.solsatra.android.ANMP.GloftHOHM.PackageUtils.PermissionPlugin;
import com.solsatra.android.ANMP.GloftHOHM.PackageUtils.QALogsPlugin;
import com.solsatra.android.ANMP.GloftHOHM.PackageUtils.plugin.CorePlugins;
import com.solsatra.android.ANMP.GloftHOHM.PackageUtils.plugin.OptionalPlugins;
import com.solsatra.android.ANMP.GloftHOHM.PackageUtils.plugin.Plugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/** The plugins as the running game loads them: createView → initGameSystems → PluginLifecycle.init. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class GamePluginsTest {
    private Map<Field, Object> device;

    @Before
    public void freshProcess() throws Exception {
        // The snapshot has to come before freshProcess, which nulls Device's deviceId, so that
        // restore puts back the value from before the test.
        device = GameLaunch.statics(Device.class);
        GameLaunch.freshProcess();
    }

    @After
    public void restoreDevice() throws Exception {
        GameLaunch.restore(device);
    }

    @Test
    public void startCreatesEachListedPluginOnceAndPassesPauseResumeAndResultsOn() throws Exception {
        ActivityController<MainActivity> controller = GameLaunch.start();
        MainActivity game = controller.get();
        Object host = ReflectionHelpers.getField(game, "pluginHost");
        List<String> created = new ArrayList<String>();
        // The plugin instances the manager holds, in its own order, turned into class names so
        // they can be compared with the lists.
        for (Plugin plugin : (List<Plugin>) ReflectionHelpers.getField(ReflectionHelpers.getField(host, "pluginManager"), "plugins"))
            created.add(plugin.getClass().getName());
        // A LinkedHashSet keeps the listing order, optional names first and core names after, and
        // drops a name listed twice, so the expected list holds each class once.
        LinkedHashSet<String> existing = new LinkedHashSet<String>();
        List<String> listed = new ArrayList<String>(Arrays.asList(OptionalPlugins.classNames));
        listed.addAll(Arrays.asList(CorePlugins.classNames));
        for (String name : listed) {
            // A listed name whose class is not on the classpath (ClassNotFoundException) or is not
            // a Plugin is left out, so only loadable plugins are expected.
            try {
                if (Plugin.class.isAssignableFrom(Class.forName(name)))
                    existing.add(name);
            } catch (ClassNotFoundException absent) {
            }
        }
        // Comparing lists checks count and order together: a plugin created twice, skipped, or out
        // of listing order fails here.
        assertEquals(new ArrayList<String>(existing), created);
        // These ten plugins must be among those created, whatever the two name lists hold.
        for (Class<?> c : new Class<?>[] {PermissionPlugin.class, ClipboardPlugin.class, AudioListenerPlugin.class,
                QALogsPlugin.class, GoogleAdIdPlugin.class, AdBlockerPlugin.class, LocationPlugin.class, LogoViewPlugin.class,
                AppDetectionPlugin.class, GoogleAnalyticsTrackerPlugin.class})
            assertTrue(c.getName(), created.contains(c.getName()));
        // Each of these plugins keeps the activity in a static field named activity, and init must
        // have given it the running game.
        for (Class<?> c : new Class<?>[] {PermissionPlugin.class, ClipboardPlugin.class, QALogsPlugin.class})
            assertSame(game, ReflectionHelpers.getStaticField(c, "activity"));
        // The logo plugin's instance must add its views to the game's overlay layout.
        assertSame(MainActivity.overlayLayout, ReflectionHelpers.getField(ReflectionHelpers.getStaticField(LogoViewPlugin.class, "instance"), "container"));

        // the plugins' post-pause step, then their pre-resume step before the engine's resume
        controller.pause();
        // Pausing gives up audio focus, and the shadow AudioManager records the listener that was
        // abandoned.
        AudioManager audio = (AudioManager) game.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        assertTrue(shadowOf(audio).getLastAbandonedAudioFocusListener() instanceof AudioFocusListener);
        // Cleared so that the order check below sees only the calls made by resume.
        EngineRecord.clear();
        controller.resume();
        List<String> told = EngineRecord.calls();
        // The index must be at least 0 because indexOf returns -1 for a missing call, and -1 would
        // also pass the "comes before" check.
        assertTrue(told.toString(), told.indexOf("JNIBridge.NativeUserMusicIsPlaying(false)") >= 0
                && told.indexOf("JNIBridge.NativeUserMusicIsPlaying(false)") < told.indexOf("JNIBridge.NativeOnResume"));
        // a result reaches the plugin that claims it
        game.onActivityResult(700, 2, null);
        // Request code 700 belongs to PermissionPlugin, which stores the result code (2 here) in
        // its static resultCode.
        assertEquals(2, (int) ReflectionHelpers.getStaticField(PermissionPlugin.class, "resultCode"));
    }

    @Test
    public void locationTheSystemReportsIsHeldUntilThePause() throws Exception {
        // Granted before the start so that LocationPlugin can register for updates while the game
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<MainActivity> controller = GameLaunch.start();
        LocationManager manager = (LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location(48.8566, 2.3522, 12f));
        // The simulated fix is delivered only when the main looper runs.
        ShadowLooper.idleMainLooper();
        assertEquals(48.8566, LocationPlugin.getUserLocationLatitude(), 1e-9);
        assertEquals(2.3522, LocationPlugin.getUserLocationLongitude(), 1e-9);
        assertEquals(12f, LocationPlugin.getUserLocationAccuracy(), 0f);
        assertEquals(LocationPlugin.STATUS_ACTIVE, LocationPlugin.getUserLocationStatus());

        // Pausing removes the location listener, so the second fix never reaches the plugin and
        // the first latitude stays.
        controller.pause();
        shadowOf(manager).simulateLocation(location(35.6762, 139.6503, 30f));
        ShadowLooper.idleMainLooper();
        assertEquals(48.8566, LocationPlugin.getUserLocationLatitude(), 1e-9);
    }

    /**
     * Builds a GPS-provider fix with the given coordinates and accuracy, stamped with the current
     * time.
     */
    private static Location location(double latitude, double longitude, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
