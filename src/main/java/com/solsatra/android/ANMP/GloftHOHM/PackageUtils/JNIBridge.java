package com.solsatra.android.ANMP.GloftHOHM.PackageUtils;

/** Calls into the native game engine made by MainActivity and the plugins. */
public class JNIBridge
{
    /**
     * Each call needs the engine's native library loaded first; otherwise it throws
     * UnsatisfiedLinkError.
     */
    public static native void NativeInit();
    public static native void NativeOnResume();
    public static native void NativeUserMusicIsPlaying(boolean playing);
    public static native void NativeOnIGPClosed();
}
