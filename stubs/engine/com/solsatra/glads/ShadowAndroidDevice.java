// Stands in for the native game engine's ad layer: the engine side of AndroidDevice's native,
// which receives the modal in-game browser's answer. It records what it is told.
package com.solsatra.glads;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

@Implements(AndroidDevice.class)
public class ShadowAndroidDevice {
    public static final List<String> calls = new ArrayList<String>();

    @Implementation
    protected static void nativeModalWebViewResponse(String response, String data) {
        calls.add("modalResponse " + response + " " + data);
    }

    @Resetter
    public static void reset() {
        calls.clear();
    }
}
