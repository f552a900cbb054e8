// Stand-in for the native game engine (the library behind JNIBridge is not here): records what
// the plugins tell the engine through JNIBridge.
package com.solsatra.android.ANMP.GloftHOHM.PackageUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(JNIBridge.class)
public class ShadowJNIBridge {
    public static final List<String> calls = new ArrayList<String>();

    @Implementation
    protected static void NativeUserMusicIsPlaying(boolean playing) {
        calls.add("NativeUserMusicIsPlaying " + playing);
    }
}
