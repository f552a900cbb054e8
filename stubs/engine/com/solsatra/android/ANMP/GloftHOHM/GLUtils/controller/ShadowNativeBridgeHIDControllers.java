// Stands in for the native game engine: the engine side of NativeBridgeHIDControllers' natives.
// It records what the Java side tells it, one line per call, for the tests to read.
package com.solsatra.android.ANMP.GloftHOHM.GLUtils.controller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

@Implements(NativeBridgeHIDControllers.class)
public class ShadowNativeBridgeHIDControllers {
    public static final List<String> calls = new ArrayList<String>();

    @Implementation
    protected static void NativeControllerConnected(String p_localized_name) {
        calls.add("connected " + p_localized_name);
    }

    @Implementation
    protected static void NativeControllerDisconnected() {
        calls.add("disconnected");
    }

    @Implementation
    protected static void NativeHandleInputEvents(int p_key_code, double p_key_status) {
        calls.add("input " + p_key_code + " " + p_key_status);
    }

    @Resetter
    public static void reset() {
        calls.clear();
    }
}
