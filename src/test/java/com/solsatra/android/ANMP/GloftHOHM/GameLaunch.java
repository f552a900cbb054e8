package com.solsatra.android.ANMP.GloftHOHM;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.solsatra.android.ANMP.GloftHOHM.GLUtils.Device;
import com.solsatra.android.ANMP.GloftHOHM.installer.GameDataServer;
import com.solsatra.android.ANMP.GloftHOHM.installer.GameInstaller;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts the game the way a device does: the launcher intent creates MainActivity, its installer
 * runs against the loopback data server and answers, and the result brings the activity back to
 * the engine's start. Used by the tests and by the README's start command (StartGame).
 */
public class GameLaunch {
    /**
     * Relative path, so it resolves against the directory the tests run from.
     */
    static final File GAME_DATA = new File("stubs/engine/gamedata");

    /** The static state a fresh process starts with (the sandbox keeps statics between tests). */
    public static void freshProcess() throws Exception {
        // Every static a start reads or sets goes back to its first-launch value here. Otherwise
        // one test's start would leave, for example, the installer marked done, and the next test
        // would skip it.
        setStatic(MainActivity.class, "installerPending", true);
        setStatic(MainActivity.class, "serviceStarted", false);
        setStatic(MainActivity.class, "deviceInitialized", false);
        setStatic(MainActivity.class, "suInitialized", false);
        MainActivity.firstLaunch = true;
        MainActivity.overlayLayout = null;
        MainActivity.instance = null;
        setStatic(MyVideoView.class, "videoCompleted", 0);
        GL2JNILib.initialized = false;
        GL2JNILib.running = true;
        GameInstaller.sbStarted = false;
        setStatic(Device.class, "deviceId", null);
        setStatic(MainActivity.class, "editActive", false);
        EngineRecord.clear();
        // enough free space on /data for the game (1 GiB)
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 18, 1 << 18);
    }

    /** The values of cls's static fields, so a test can leave them as it found them. */
    public static Map<Field, Object> statics(Class<?> cls) throws Exception {
        Map<Field, Object> values = new HashMap<Field, Object>();
        for (Field f : cls.getDeclaredFields()) {
            // Final fields are left out because restore() could not write them back.
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                // Needed because getDeclaredFields also returns private fields.
                f.setAccessible(true);
                values.put(f, f.get(null));
            }
        }
        return values;
    }

    /**
     * Writes back only the fields captured by statics(). A static added to the class later is
     * restored only if statics() ran after it existed.
     */
    public static void restore(Map<Field, Object> values) throws Exception {
        for (Map.Entry<Field, Object> e : values.entrySet()) {
            e.getKey().set(null, e.getValue());
        }
    }

    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * This is the same intent the home screen fires for this package.
     */
    static Intent launcherIntent() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
    }

    /** Launcher intent → onCreate, onStart (starts the installer), onResume. */
    static ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup();
    }

    /**
     * Runs the installer MainActivity started (request 100) until it answers, then hands its
     * answer back as the system does: the game is paused and stopped under the installer, gets the
     * result, and restarts. Returns the installer's answer.
     */
    static int runInstaller(ActivityController<MainActivity> game, boolean playerQuits) throws Exception {
        // The installer must be the first activity MainActivity started for a result, under
        // request code 100.
        ShadowActivity.IntentForResult started = shadowOf(game.get()).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        assertEquals(GameInstaller.class.getName(), started.intent.getComponent().getClassName());
        GameDataServer server = new GameDataServer(GAME_DATA);
        // Points the installer at the loopback server before the installer activity is built. The
        // finally block clears it, so no later test inherits the port.
        System.setProperty("installer.baseUrl", server.url());
        try {
            // The game is paused and stopped before the installer is created, in the order the
            // system uses when one activity covers another.
            game.pause().stop();
            GameInstaller installer = Robolectric.buildActivity(GameInstaller.class, started.intent).setup().get();
            if (playerQuits) {
                installer.onBackPressed();
            }
            // a count of short sleeps: the sandbox's clock stands still
            for (int i = 0; i < 1500 && !installer.isFinishing(); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            int answer = shadowOf(installer).getResultCode();
            shadowOf(game.get()).receiveResult(started.intent, answer, null);
            // An answer that finishes the game, such as 2 after a quit, must not restart it.
            if (!game.get().isFinishing()) {
                game.restart().resume();
            }
            return answer;
        } finally {
            // Runs even when an assertion fails, so the server and the property never outlive this
            // call.
            System.clearProperty("installer.baseUrl");
            server.stop();
        }
    }

    /** The whole start: launch, installer, engine start. */
    public static ActivityController<MainActivity> start() throws Exception {
        ActivityController<MainActivity> game = launch();
        runInstaller(game, false);
        // Runs work posted to the main looper once the activity has resumed after the installer's
        // answer.
        ShadowLooper.idleMainLooper();
        return game;
    }

    /**
     * Runs the intro video MainActivity started (request 200) and hands its result back, as the
     * system does. Returns the video screen.
     */
    static MyVideoView runIntroVideo(ActivityController<MainActivity> game) {
        ShadowActivity.IntentForResult started = shadowOf(game.get()).getNextStartedActivityForResult();
        assertEquals(200, started.requestCode);
        assertEquals(MyVideoView.class.getName(), started.intent.getComponent().getClassName());
        game.pause().stop();
        MyVideoView video = Robolectric.buildActivity(MyVideoView.class, started.intent).setup().get();
        shadowOf(game.get()).receiveResult(started.intent, shadowOf(video).getResultCode(), null);
        game.restart().resume();
        return video;
    }
}
