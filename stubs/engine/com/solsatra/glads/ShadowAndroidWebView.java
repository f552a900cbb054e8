// Stands in for the native game engine's ad layer: the engine side of AndroidWebView's natives.
// It records what the Java side tells it, one line per call, and answers the two questions the
// Java side asks (the engine's clock and whether a link may open), which a test can set.
package com.solsatra.glads;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

@Implements(AndroidWebView.class)
public class ShadowAndroidWebView {
    public static final List<String> calls = new ArrayList<String>();
    public static long time = 0;
    public static boolean shouldOpenURL = true;

    @Implementation
    protected static void NativeButtonClicked(long parent, int id) {
        calls.add("button " + parent + " " + id);
    }

    @Implementation
    protected static long NativeGetTime() {
        return time;
    }

    @Implementation
    protected static void NativeOnCreateWindow(long parent, long time, String url) {
        calls.add("createWindow " + parent + " " + time + " " + url);
    }

    @Implementation
    protected static void NativeOnFailedLoad(long parent) {
        calls.add("failedLoad " + parent);
    }

    @Implementation
    protected static void NativeOnFinishLoad(long parent) {
        calls.add("finishLoad " + parent);
    }

    @Implementation
    protected static void NativeOnJavaScriptEvaluated(long parent, String data, int id) {
        calls.add("evaluated " + parent + " " + data + " " + id);
    }

    @Implementation
    protected static void NativeOnTouch(long parent) {
        calls.add("touch " + parent);
    }

    @Implementation
    protected static boolean NativeShouldOpenURL(long parent, String url) {
        calls.add("shouldOpen " + parent + " " + url);
        return shouldOpenURL;
    }

    @Resetter
    public static void reset() {
        calls.clear();
        time = 0;
        shouldOpenURL = true;
    }
}
