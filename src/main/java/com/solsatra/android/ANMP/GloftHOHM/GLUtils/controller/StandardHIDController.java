package com.solsatra.android.ANMP.GloftHOHM.GLUtils.controller;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solsatra.android.ANMP.GloftHOHM.GLUtils.SUtils;

import java.util.ArrayList;

/**
 * Follows the game controllers plugged into the device and hands their connects, disconnects,
 * buttons and sticks to the engine through NativeBridgeHIDControllers. It works only while the
 * engine has a listener registered (StartControllerListener) and the game is in the foreground.
 */
public class StandardHIDController {

    /** Buttons reach the engine under their KeyEvent key code; stick axes under this base plus the MotionEvent axis id. */
    public static final int AXIS_CODE_BASE = 1000;
    /**
     * Axes reported on each stick move. AXIS_X, id 0, reaches the engine as 1000, and AXIS_Y, id
     * 1, as 1001.
     */
    private static final int[] AXES = {
        MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ,
        MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_HAT_Y, MotionEvent.AXIS_LTRIGGER, MotionEvent.AXIS_RTRIGGER
    };

    private static int listenerInstance = 0;
    private static boolean started = false;
    /**
     * started means the engine wants events; listening means the device listener is registered.
     * Start sets both, and pause clears only listening.
     */
    private static boolean listening = false;
    private static InputManager inputManager = null;
    /**
     * Ids already reported as connected. The engine never hears the same connect twice, and hears
     * a disconnect only for an id it was told of.
     */
    private static final ArrayList<Integer> controllers = new ArrayList<Integer>();

    private static final InputManager.InputDeviceListener deviceListener = new InputManager.InputDeviceListener() {
        @Override
        public void onInputDeviceAdded(int deviceId) {
            addController(deviceId);
        }

        @Override
        public void onInputDeviceRemoved(int deviceId) {
            removeController(deviceId);
        }

        // Changes to a device that is already known are not reported.
        @Override
        public void onInputDeviceChanged(int deviceId) {
        }
    };

    /** The engine registered its listener (instance is its handle). */
    public static void StartControllerListener(int instance) {
        listenerInstance = instance;
        started = true;
        ResumeControllerListener();
    }

    /** The engine dropped its listener: controllers seen so far are reported again on the next start. */
    public static void StopControllerListener() {
        PauseControllerListener();
        started = false;
        controllers.clear();
    }

    /**
     * MainActivity and HidControllerPlugin both call this on resume; the second call finds the
     * listener registered. Devices plugged or unplugged while paused are reported here.
     */
    public static void ResumeControllerListener() {
        // Resuming before the engine started, or a second time, does nothing.
        if (!started || listening)
            return;
        // Fetched here, before any addController call, because addController reads it.
        inputManager = (InputManager) SUtils.getApplicationContext().getSystemService(Context.INPUT_SERVICE);
        inputManager.registerInputDeviceListener(deviceListener, new Handler(Looper.getMainLooper()));
        listening = true;

        // Walks a copy because removeController edits the list. Ids that vanished while paused get
        // their disconnect before new ones connect.
        for (Integer id : new ArrayList<Integer>(controllers)) {
            if (inputManager.getInputDevice(id) == null)
                removeController(id);
        }
        // addController skips known ids, so only controllers new since the pause are reported.
        for (int id : inputManager.getInputDeviceIds())
            addController(id);
    }

    public static void PauseControllerListener() {
        // Pausing while not listening does nothing.
        if (!listening)
            return;
        inputManager.unregisterInputDeviceListener(deviceListener);
        listening = false;
    }

    public static boolean HandleInputEventPressed(KeyEvent event) {
        // The engine gets 1.0 for a press and 0.0 for a release.
        return handleKey(event, 1.0);
    }

    public static boolean HandleInputEventReleased(KeyEvent event) {
        return handleKey(event, 0.0);
    }

    /** Stick moves of a controller: each axis it has goes to the engine, inside its flat zone as 0. */
    public static boolean HandleMotionEvent(MotionEvent event) {
        InputDevice device = event.getDevice();
        // Only moves from a joystick source count. Everything else returns false so the normal
        // handling gets it.
        if (!listening || device == null || event.getAction() != MotionEvent.ACTION_MOVE
                || (event.getSource() & InputDevice.SOURCE_JOYSTICK) != InputDevice.SOURCE_JOYSTICK)
            return false;

        for (int axis : AXES) {
            InputDevice.MotionRange range = device.getMotionRange(axis, event.getSource());
            if (range == null)
                continue;
            float value = event.getAxisValue(axis);
            // Inside the dead zone the engine gets 0. For example, with a flat of 0.1 a value of
            // -0.05 is sent as 0.
            if (Math.abs(value) <= range.getFlat())
                value = 0;
            NativeBridgeHIDControllers.NativeHandleInputEvents(AXIS_CODE_BASE + axis, value);
        }
        return true;
    }

    private static boolean handleKey(KeyEvent event, double status) {
        // Keys from a device that is not a controller are left to the caller.
        if (!listening || !isController(event.getSource()))
            return false;
        NativeBridgeHIDControllers.NativeHandleInputEvents(event.getKeyCode(), status);
        return true;
    }

    private static void addController(int deviceId) {
        InputDevice device = inputManager.getInputDevice(deviceId);
        // A missing device, a known id or a device that is not a controller is ignored.
        if (device == null || controllers.contains(deviceId) || !isController(device.getSources()))
            return;
        controllers.add(deviceId);
        NativeBridgeHIDControllers.NativeControllerConnected(device.getName());
    }

    private static void removeController(int deviceId) {
        // Integer.valueOf selects remove(Object); a plain int would remove by list index.
        if (controllers.remove(Integer.valueOf(deviceId)))
            NativeBridgeHIDControllers.NativeControllerDisconnected();
    }

    private static boolean isController(int sources) {
        // All bits of each source constant must be present. Those constants include a class bit
        // shared with other devices, so a test for any common bit would match those too.
        return (sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                || (sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
    }
}
