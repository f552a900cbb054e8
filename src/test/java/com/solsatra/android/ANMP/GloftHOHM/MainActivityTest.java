/*
 * Runs MainActivity from end to end through the GameLaunch helpers: a normal start, a duplicate
 * launch, the installer quitting, the low-storage dialog, the intro video, pause, resume and focus
 * changes, the GL render callbacks and the screen-unlock broadcast. Engine calls are checked
 * through EngineRecord, which holds them as strings in call order. Tests clear it before a step so
 * that only that step's calls are compared. Each test starts from freshProcess's statics, and the
 * @After step restores the default locale and Device's statics. FakeEgl answers GLSurfaceView's
 * config queries so that the game's config chooser can be run without a real display.
 */
package com.solsatra.android.ANMP.GloftHOHM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsatra.android.ANMP.GloftHOHM.GLUtils.Device;
import com.solsatra.android.ANMP.GloftHOHM.GLUtils.SUtils;
import com.solsatra.android.ANMP.GloftHOHM.iab.InAppBillingPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class MainActivityTest {
    /**
     * JUnit creates a new instance for each test, so this holds the default locale as it was
     * before that test, which the French and Turkish tests change.
     */
    private final Locale locale = Locale.getDefault();
    private Map<Field, Object> device;

    @Before
    public void freshProcess() throws Exception {
        // Taken before freshProcess clears Device's deviceId, so the restore brings back the
        // earlier value.
        device = GameLaunch.statics(Device.class);
        GameLaunch.freshProcess();
    }

    /** The start caches device info in Device's statics, which outlive the test in the sandbox. */
    @After
    public void restoreLocaleAndDevice() throws Exception {
        Locale.setDefault(locale);
        GameLaunch.restore(device);
    }

    /** Launcher intent → installer answers 1 → GL2JNILib.init() → the engine's createView(). */
    @Test
    public void launcherIntentStartsTheGame() throws Exception {
        ActivityController<MainActivity> controller = GameLaunch.start();
        MainActivity game = controller.get();

        // The content view's first child must be the ScaleLayout wrapping the GL view, and the
        // overlay is found under view id 100.
        ViewGroup content = game.findViewById(android.R.id.content);
        GL2JNILib.ScaleLayout root = (GL2JNILib.ScaleLayout) content.getChildAt(0);
        assertSame(game.glView, root.getChildAt(0));
        assertSame(MainActivity.overlayLayout, content.findViewById(100));
        assertTrue(game.pluginActive);
        assertTrue(game.gameStarted);
        assertSame(game, SUtils.getContext());
        // The device id as a string and as bytes must agree once they are decoded with the
        // platform's default charset.
        assertEquals(Device.getDeviceId(), new String(Device.getDeviceIdBytes()));
        assertSame(game, InAppBillingPlugin.getActivityContext());
        // Starting the game asks for the push-registration service, and it is the first service
        // the application records as started.
        Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", push.getAction());

        List<String> told = EngineRecord.calls();
        // The 470×320 screen size must be sent to the engine before GL2JNILib.init runs.
        assertTrue(told.indexOf("GL2JNILib.init") > told.indexOf("MainActivity.nativeSetScreenSize(470,320)"));
        assertTrue(told.contains("JNIBridge.NativeInit"));
    }

    /** A second MAIN launch that is not the task root finishes; the installer answering 2 finishes the game. */
    @Test
    public void duplicateLaunchAndInstallerQuitFinish() throws Exception {
        // Built without setup so that the task-root flag can be set before onCreate runs.
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class, GameLaunch.launcherIntent());
        shadowOf(second.get()).setIsTaskRoot(false);
        // Only onCreate is run: the activity must finish there and start no installer.
        second.create();
        assertTrue(second.get().isFinishing());
        assertNull(shadowOf(second.get()).getNextStartedActivityForResult());

        ActivityController<MainActivity> game = GameLaunch.launch();
        // With playerQuits set, runInstaller presses back in the installer, the installer answers
        // 2, and the finishing game is not restarted.
        assertEquals(2, GameLaunch.runInstaller(game, true));
        assertTrue(game.get().isFinishing());
        // The engine is never started on this path.
        assertFalse(EngineRecord.calls().contains("GL2JNILib.init"));
    }

    /** With 8 MiB or less free, the dialog in the phone's language shows (no intro video) and its button exits. */
    @Test
    public void lowStorageShowsLocalizedDialogThatExits() throws Exception {
        // The shadow's block size is 4096 bytes, so 1024 available blocks give 4 MiB, under the 8
        // MiB limit; freshProcess's 1 << 18 blocks give 1 GiB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4096, 1024, 1024);
        // With the default locale set to French, the dialog must take the _fr strings.
        Locale.setDefault(Locale.FRANCE);
        MainActivity game = GameLaunch.start().get();
        // the intro video step is skipped
        assertNull(shadowOf(game).getNextStartedActivityForResult());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(R.string.msg_label_fr), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(game.getString(R.string.msg_btn_fr), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The click exits only after the main looper runs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(game.isFinishing());
        // Exiting also kills the game's own process, as well as finishing the activity.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /** Languages from index 10 on (tur, zh-TW, ind, tha, ara) have no dialog labels and use English. */
    @Test
    public void lowStorageInALanguageWithoutLabelsUsesEnglish() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4096, 1024, 1024);
        // Turkish is one of the languages without dialog labels, so the English label is expected.
        Locale.setDefault(new Locale("tr", "TR"));
        MainActivity game = GameLaunch.start().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(R.string.msg_label_en), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /** The intro video shows once, and not at all once it has completed. */
    @Test
    public void introVideoShowsOnceUntilCompleted() throws Exception {
        ActivityController<MainActivity> game = GameLaunch.start();
        // runIntroVideo checks request code 200, runs the video screen and hands its result back
        // to the game.
        MyVideoView video = GameLaunch.runIntroVideo(game);
        assertTrue(video.isFinishing());
        // Completing the video sets the static videoCompleted to 1.
        assertEquals(1, MyVideoView.isVideoCompleted());
        // Returning from the video starts no second video request.
        assertNull(shadowOf(game.get()).getNextStartedActivityForResult());

        // a later launch of the game, with the video already completed
        GameLaunch.freshProcess();
        // freshProcess resets videoCompleted to 0, so it must be set to 1 after that call to model
        // a video that has already completed.
        GameLaunch.setStatic(MyVideoView.class, "videoCompleted", 1);
        game = GameLaunch.start();
        assertNull(shadowOf(game.get()).getNextStartedActivityForResult());
    }

    /** Pause, resume and focus reach the engine, the GL view and the location listener. */
    @Test
    public void pauseResumeAndFocusReachEngineViewAndLocation() throws Exception {
        // Granted so that the game registers a location listener during the start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<MainActivity> controller = GameLaunch.start();
        MainActivity game = controller.get();
        LocationManager location = (LocationManager) game.getSystemService(Context.LOCATION_SERVICE);
        assertFalse(shadowOf(location).getLocationUpdateListeners().isEmpty());

        EngineRecord.clear();
        controller.pause();
        // Comparing the whole list as text also catches any extra engine call made during pause.
        assertEquals("[MainActivity.nativeSetShowIGM(false)]", EngineRecord.calls().toString());
        // After a pause GL2JNILib.initialized reads true, and after the resume below it reads
        // false.
        assertTrue(GL2JNILib.initialized);
        assertTrue(shadowOf(location).getLocationUpdateListeners().isEmpty());

        EngineRecord.clear();
        controller.resume();
        // The order of resume's calls: unmute, show the in-game menu, the music check, then
        // NativeOnResume.
        assertEquals("[MainActivity.nativeSetMute(false), MainActivity.nativeSetShowIGM(true), JNIBridge.NativeUserMusicIsPlaying(false), JNIBridge.NativeOnResume]", EngineRecord.calls().toString());
        assertFalse(GL2JNILib.initialized);
        assertFalse(shadowOf(location).getLocationUpdateListeners().isEmpty());

        EngineRecord.clear();
        controller.windowFocusChanged(false);
        controller.windowFocusChanged(true);
        // Losing focus mutes and sends stateChanged(false); gaining focus reverses both, in that
        // order.
        assertEquals("[MainActivity.nativeSetMute(true), GL2JNILib.stateChanged(false), MainActivity.nativeSetMute(false), GL2JNILib.stateChanged(true)]", EngineRecord.calls().toString());
    }

    /** The GL view's config chooser and renderer reach initGL, resize and step; step stops while paused. */
    @Test
    public void renderCallbacksReachEngineAndStepStopsWhilePaused() throws Exception {
        ActivityController<MainActivity> controller = GameLaunch.start();
        GL2JNIView view = controller.get().glView;
        EngineRecord.clear();

        // what GLSurfaceView's thread does once it has a surface
        EGLConfig rgb565 = new EGLConfig() { };
        // Both configs have 24-bit depth and 8-bit stencil; they differ only in colour and alpha
        // sizes.
        EGLConfig rgba8888 = new EGLConfig() { };
        Map<EGLConfig, int[]> attribs = new HashMap<EGLConfig, int[]>();
        attribs.put(rgb565, new int[] {EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5, EGL10.EGL_ALPHA_SIZE, 0, EGL10.EGL_DEPTH_SIZE, 24, EGL10.EGL_STENCIL_SIZE, 8});
        attribs.put(rgba8888, new int[] {EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_DEPTH_SIZE, 24, EGL10.EGL_STENCIL_SIZE, 8});
        // GLSurfaceView keeps the chooser the game installed in its private mEGLConfigChooser
        // field, so it is read from the GLSurfaceView class where that field is declared.
        android.opengl.GLSurfaceView.EGLConfigChooser chooser = (android.opengl.GLSurfaceView.EGLConfigChooser) field(android.opengl.GLSurfaceView.class, view, "mEGLConfigChooser");
        // Offered 5/6/5/0 and 8/8/8/8 colour configs, the chooser must return the 8/8/8/8 one.
        assertSame(rgba8888, chooser.chooseConfig(new FakeEgl(new EGLConfig[] {rgb565, rgba8888}, attribs), null));
        // The calls follow the same order as GLSurfaceView's render thread: surface created,
        // surface changed to 470×320, then one frame.
        view.renderer.onSurfaceCreated(null, rgba8888);
        view.renderer.onSurfaceChanged(null, 470, 320);
        view.renderer.onDrawFrame(null);
        assertEquals("[GL2JNILib.initGL, GL2JNILib.initDeviceSize(470,320), GL2JNILib.getViewSettings, GL2JNILib.resize(470,320), GL2JNILib.step]", EngineRecord.calls().toString());

        // While paused, a frame reaches no engine call; after the resume, one frame gives exactly
        // one step.
        controller.pause();
        EngineRecord.clear();
        view.renderer.onDrawFrame(null);
        assertTrue(EngineRecord.calls().isEmpty());
        controller.resume();
        EngineRecord.clear();
        view.renderer.onDrawFrame(null);
        assertEquals("[GL2JNILib.step]", EngineRecord.calls().toString());
    }

    /** The screen receiver asks for ACTION_USER_PRESENT, which unmutes the game. */
    @Test
    public void unlockingTheScreenUnmutes() throws Exception {
        GameLaunch.start();
        // Reset so that the test can see the broadcast set the flag again.
        MainActivity.screenUnlocked = false;
        EngineRecord.clear();
        // The broadcast reaches the receiver only when the main looper runs.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper();
        assertTrue(MainActivity.screenUnlocked);
        assertEquals("[MainActivity.nativeSetMute(false)]", EngineRecord.calls().toString());
    }

    /**
     * Reads a field by name from target even if it is private. getDeclaredField does not search
     * superclasses, so cls must be the class that declares the field.
     */
    private static Object field(Class<?> cls, Object target, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /** An EGL that offers the given configs, with their attributes, and reports no errors. */
    private static class FakeEgl implements EGL10 {
        /**
         * The configs eglChooseConfig offers, in this order.
         */
        private final EGLConfig[] configs;
        /**
         * For each config, a flat array of attribute/value pairs such as EGL_RED_SIZE, 8.
         */
        private final Map<EGLConfig, int[]> attribs;

        FakeEgl(EGLConfig[] configs, Map<EGLConfig, int[]> attribs) {
            this.configs = configs;
            this.attribs = attribs;
        }

        /**
         * Ignores the spec and the requested size. With a null array it only reports the count,
         * which lets a chooser ask for the count first and then for the configs; a non-null array
         * must hold at least configs.length entries.
         */
        public boolean eglChooseConfig(EGLDisplay d, int[] spec, EGLConfig[] out, int size, int[] num) {
            if (out != null) {
                System.arraycopy(configs, 0, out, 0, configs.length);
            }
            num[0] = configs.length;
            return true;
        }

        /**
         * The config must be a key of attribs. A missing attribute reads 0 and the last matching
         * pair wins; for example, EGL_ALPHA_SIZE reads 0 for rgb565 and 8 for rgba8888.
         */
        public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig config, int attribute, int[] value) {
            int[] pairs = attribs.get(config);
            value[0] = 0;
            for (int i = 0; i < pairs.length; i += 2) {
                if (pairs[i] == attribute) {
                    value[0] = pairs[i + 1];
                }
            }
            return true;
        }

        /**
         * eglQueryString returns an empty string and eglGetError reports success; the calls below
         * do nothing and return null or false.
         */
        public String eglQueryString(EGLDisplay d, int name) { return ""; }
        public int eglGetError() { return EGL10.EGL_SUCCESS; }
        public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
        public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
        public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
        public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
        public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
        public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
        public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
        public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int size, int[] num) { return false; }
        public EGLContext eglGetCurrentContext() { return null; }
        public EGLDisplay eglGetCurrentDisplay() { return null; }
        public EGLSurface eglGetCurrentSurface(int which) { return null; }
        public EGLDisplay eglGetDisplay(Object id) { return null; }
        public boolean eglInitialize(EGLDisplay d, int[] version) { return false; }
        public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { return false; }
        public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
        public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
        public boolean eglReleaseThread() { return false; }
        public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
        public boolean eglTerminate(EGLDisplay d) { return false; }
        public boolean eglWaitGL() { return false; }
        public boolean eglWaitNative(int engine, Object bindTarget) { return false; }
    }
}
