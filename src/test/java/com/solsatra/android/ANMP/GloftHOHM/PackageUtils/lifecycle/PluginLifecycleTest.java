/*
 * Checks that PluginLifecycle builds its plugins from the class-name lists in OptionalPlugins and
 * CorePlugins and passes activity steps on to them. Each test creates a host, calls init with a
 * Robolectric activity and an overlay, then drives pause, resume and activity results. The second
 * test swaps the static name lists for Recorder subclasses, whose callbacks append to the shared
 * log. setUp clears both the log and the recorded native-bridge calls, so each test checks only
 * its own steps.
 */
package com.solsatra.android.ANMP.GloftHOHM.PackageUtils.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.InputDevice;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.solsatra.android.ANMP.GloftHOHM.GLUtils.SUtils;
import com.solsatra.android.ANMP.GloftHOHM.GLUtils.controller.HidControllerPlugin;
import com.solsatra.android.ANMP.GloftHOHM.GLUtils.controller.NativeBridgeHIDControllers;
import com.solsatra.android.ANMP.GloftHOHM.GLUtils.controller.ShadowNativeBridgeHIDControllers;
import com.solsatra.android.ANMP.GloftHOHM.GLUtils.controller.StandardHIDControllerTest;
import com.solsatra.android.ANMP.GloftHOHM.PackageUtils.plugin.CorePlugins;
import com.solsatra.android.ANMP.GloftHOHM.PackageUtils.plugin.OptionalPlugins;
import com.solsatra.android.ANMP.GloftHOHM.PackageUtils.plugin.Plugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginLifecycleTest {
    /**
     * Static so every Recorder instance can reach it without a reference to the test; it outlives
     * each test, which is why setUp clears it.
     */
    static final List<String> log = new ArrayList<String>();
    private Activity activity;
    private RelativeLayout overlay;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SUtils.setActivity(activity);
        overlay = new RelativeLayout(activity); // the game's overlay (MainActivity.overlayLayout) is a RelativeLayout
        log.clear();
        ShadowNativeBridgeHIDControllers.calls.clear();
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so the listener registered in the first test does not carry
        // over into later tests in the same process.
        NativeBridgeHIDControllers.NativeListenerUnRegistered();
    }

    /**
     * Reads the host's private pluginManager and then its plugins list by reflection, giving the
     * created plugins in stored order. Renaming either field breaks these tests at run time, not
     * at compile time.
     */
    static List<Plugin> plugins(PluginLifecycle host) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(host, "pluginManager"), "plugins");
    }

    @Test
    public void initStartsEachListedPluginThatExistsOnceAndPassesPauseAndResume() throws Exception {
        PluginLifecycle host = new PluginLifecycle();
        host.init(activity, overlay);

        // Builds the expected classes in the order init is expected to use: optional names first,
        // then core. Names with no class, or whose class is not a Plugin, are skipped, and the
        // LinkedHashSet keeps only the first occurrence of a repeated class while keeping
        // insertion order.
        LinkedHashSet<Class<?>> expected = new LinkedHashSet<Class<?>>();
        List<String> names = new ArrayList<String>(Arrays.asList(OptionalPlugins.classNames));
        names.addAll(Arrays.asList(CorePlugins.classNames));
        for (String name : names) {
            try {
                Class<?> c = Class.forName(name);
                if (Plugin.class.isAssignableFrom(c))
                    expected.add(c);
            } catch (ClassNotFoundException missing) {
            }
        }
        List<Class<?>> created = new ArrayList<Class<?>>();
        for (Plugin plugin : plugins(host))
            created.add(plugin.getClass());
        // Comparing lists rather than sets also checks the order and that no class was created
        // twice.
        assertEquals(new ArrayList<Class<?>>(expected), created);
        assertTrue(created.contains(HidControllerPlugin.class));

        // HidControllerPlugin stops following controllers on pause and catches up on resume
        NativeBridgeHIDControllers.NativeListenerRegistered(1);
        host.onPause();
        StandardHIDControllerTest.plug(StandardHIDControllerTest.device(7, "Pad", InputDevice.SOURCE_GAMEPAD), true);
        // Empty because pad 7 was plugged in while the host was paused; after resume and a result,
        // the same pad is reported once.
        assertEquals(Arrays.asList(), ShadowNativeBridgeHIDControllers.calls);
        host.onResume();
        host.onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("connected Pad"), ShadowNativeBridgeHIDControllers.calls);
    }

    public static class Claimer extends Recorder {}

    public static class Other extends Recorder {}

    /**
     * Logs its construction and each callback as the simple class name followed by the step, so
     * subclasses share this code but show up under their own names.
     */
    public static class Recorder implements Plugin {
        public Recorder() { log.add("new " + getClass().getSimpleName()); }
        void add(String step) { log.add(getClass().getSimpleName() + " " + step); }
        @Override public void onCreate(Activity activity, ViewGroup layout) { add("create"); }
        @Override public void onPause() { add("pause"); }
        @Override public void onPreResume() { add("preResume"); }
        @Override public boolean onActivityResult(int requestCode, int responseCode, Intent intent) {
            add("result " + requestCode);
            // Only a Claimer seeing request code 5 reports the result as handled; the ordering
            // test relies on this to show that a claimed result is not passed to later plugins.
            return this instanceof Claimer && requestCode == 5;
        }
        @Override public void onPostPause() { add("postPause"); }
        @Override public void onPostResume() { add("postResume"); }
    }

    @Test
    public void pluginsListedTwiceStartOnceAndStepsRunInPrePostOrder() {
        String[] optional = OptionalPlugins.classNames, core = CorePlugins.classNames;
        // The missing class name must be skipped, and Other, which is listed again in the core
        // list, must be created only once.
        OptionalPlugins.classNames = new String[] {Claimer.class.getName(), "no.such.Plugin", Other.class.getName()};
        CorePlugins.classNames = new String[] {Other.class.getName()};
        try {
            PluginLifecycle host = new PluginLifecycle();
            host.init(activity, overlay);
            host.onPause();
            host.onResume();
            host.onActivityResult(5, Activity.RESULT_OK, null);
            host.onActivityResult(6, Activity.RESULT_OK, null);
        } finally {
            OptionalPlugins.classNames = optional;
            CorePlugins.classNames = core;
        }
        // Each plugin is constructed and given onCreate before the next one is constructed. Every
        // onPause runs before any onPostPause, and every onPreResume before any onPostResume. Code
        // 5 stops at Claimer, while code 6 reaches both plugins.
        assertEquals(Arrays.asList("new Claimer", "Claimer create", "new Other", "Other create",
                "Claimer pause", "Other pause", "Claimer postPause", "Other postPause",
                "Claimer preResume", "Other preResume", "Claimer postResume", "Other postResume",
                "Claimer result 5", "Claimer result 6", "Other result 6"), log);
    }
}
