/*
 * Drives StandardHIDController and NativeBridgeHIDControllers with simulated input devices. Each
 * call that would reach the engine is recorded as a string in
 * ShadowNativeBridgeHIDControllers.calls. A device is plugged by adding it to or removing it from
 * the shadow InputManager, then firing the listener message through InputManagerGlobal. Each test
 * starts with an empty call list and ends by unregistering the native listener, so a registration
 * never carries into the next test.
 */
package com.solsatra.android.ANMP.GloftHOHM.GLUtils.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.input.InputManager;
import android.hardware.input.InputManagerGlobal;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solsatra.android.ANMP.GloftHOHM.GLUtils.SUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StandardHIDControllerTest {
    static final int PAD = 7;
    /**
     * The shadow's shared static list, cleared in setUp so each test asserts on its own calls
     * only.
     */
    static final List<String> engine = ShadowNativeBridgeHIDControllers.calls;

    @Before
    public void setUp() {
        SUtils.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        engine.clear();
    }

    @After
    public void tearDown() {
        NativeBridgeHIDControllers.NativeListenerUnRegistered();
    }

    /** Plugs (or unplugs) a device and tells the registered listeners, as the platform does. */
    public static void plug(InputDevice device, boolean in) {
        InputManager inputManager = (InputManager) SUtils.getApplicationContext().getSystemService(Context.INPUT_SERVICE);
        if (in)
            shadowOf(inputManager).addInputDevice(device);
        else
            shadowOf(inputManager).removeInputDevice(device.getId());
        // Message code 1 is sent for a plugged device and 2 for an unplugged one. Listeners handle
        // it on the main looper, hence the idle that follows.
        ReflectionHelpers.callInstanceMethod(InputManagerGlobal.getInstance(), "sendMessageToInputDeviceListenersLocked",
                ClassParameter.from(int.class, in ? 1 : 2), ClassParameter.from(int.class, device.getId()));
        ShadowLooper.idleMainLooper();
    }

    public static InputDevice device(int id, String name, int sources) {
        // Each device gets an X axis ranging from -1 to 1 with 0.1 in the next slot. The stick
        // test relies on this: a reading of 0.05 is expected to reach the engine as 0.0.
        return InputDeviceBuilder.newBuilder().setId(id).setName(name).setSources(sources)
                .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0.1f, 0f, 0f).build();
    }

    static KeyEvent key(int action, int device, int source) {
        // Builds a button A event with the given action, device id and source. Repeat count, meta
        // state, scan code and flags are all zero.
        return new KeyEvent(0, 0, action, KeyEvent.KEYCODE_BUTTON_A, 0, 0, device, 0, 0, source);
    }

    static MotionEvent stick(InputDevice device, float x) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, x);
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] {properties},
                new MotionEvent.PointerCoords[] {coords}, 0, 0, 1f, 1f, device.getId(), 0, InputDevice.SOURCE_JOYSTICK, 0);
        // Attaching the device through the shadow lets the controller get the device and its
        // motion ranges from the event.
        shadowOf(event).setDevice(device);
        return event;
    }

    @Test
    public void gamepadConnectPressStickDisconnectReachTheEngine() {
        // The engine listener is registered before plugging, so the connection is reported at
        // once.
        NativeBridgeHIDControllers.NativeListenerRegistered(1);
        InputDevice pad = device(PAD, "Pad", InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);
        plug(pad, true);
        assertTrue(StandardHIDController.HandleInputEventPressed(key(KeyEvent.ACTION_DOWN, PAD, InputDevice.SOURCE_GAMEPAD)));
        assertTrue(StandardHIDController.HandleInputEventReleased(key(KeyEvent.ACTION_UP, PAD, InputDevice.SOURCE_GAMEPAD)));
        assertTrue(StandardHIDController.HandleMotionEvent(stick(pad, 0.5f)));
        assertTrue(StandardHIDController.HandleMotionEvent(stick(pad, 0.05f)));
        plug(pad, false);

        // Expected order: connection with the device name, button A (96) pressed as 1.0 and
        // released as 0.0, the stick entries under 1000 with 0.5 and then 0.0 for the 0.05
        // reading, and finally disconnection.
        assertEquals(Arrays.asList("connected Pad", "input 96 1.0", "input 96 0.0",
                "input 1000 0.5", "input 1000 0.0", "disconnected"), engine);
    }

    @Test
    public void onlyControllersCountAndOnlyOnceTheEngineListens() {
        plug(device(PAD, "Pad", InputDevice.SOURCE_GAMEPAD), true);
        // Before the engine listens, a pad press is not handled and returns false.
        assertFalse(StandardHIDController.HandleInputEventPressed(key(KeyEvent.ACTION_DOWN, PAD, InputDevice.SOURCE_GAMEPAD)));

        // the pad plugged before the engine listened is reported when it starts listening
        NativeBridgeHIDControllers.NativeListenerRegistered(1);
        // A keyboard-only device does not count as a controller: it gets no connect call and its
        // key press is not handled.
        plug(device(3, "Keyboard", InputDevice.SOURCE_KEYBOARD), true);
        assertFalse(StandardHIDController.HandleInputEventPressed(key(KeyEvent.ACTION_DOWN, 3, InputDevice.SOURCE_KEYBOARD)));

        // Only the pad's connection, reported when the listener registered, reaches the engine.
        assertEquals(Arrays.asList("connected Pad"), engine);
    }
}
