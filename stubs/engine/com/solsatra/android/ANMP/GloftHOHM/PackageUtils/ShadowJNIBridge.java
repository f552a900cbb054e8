// Stand-in for the native game engine behind JNIBridge (the engine library is not here): it
// records in EngineRecord what MainActivity and the plugins tell the engine.
package com.solsatra.android.ANMP.GloftHOHM.PackageUtils;

import com.solsatra.android.ANMP.GloftHOHM.EngineRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JNIBridge.class)
public class ShadowJNIBridge {
    @Implementation
    protected static void NativeInit() {
        EngineRecord.told("JNIBridge.NativeInit");
    }

    @Implementation
    protected static void NativeOnResume() {
        EngineRecord.told("JNIBridge.NativeOnResume");
    }

    @Implementation
    protected static void NativeUserMusicIsPlaying(boolean playing) {
        EngineRecord.told("JNIBridge.NativeUserMusicIsPlaying(" + playing + ")");
    }

    @Implementation
    protected static void NativeOnIGPClosed() {
        EngineRecord.told("JNIBridge.NativeOnIGPClosed");
    }
}
