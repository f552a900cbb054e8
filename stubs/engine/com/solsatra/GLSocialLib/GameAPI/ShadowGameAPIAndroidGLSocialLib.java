// Stand-in for the native game engine (not here): records what GameAPIAndroidGLSocialLib tells
// the engine through its native callbacks, in order.
package com.solsatra.GLSocialLib.GameAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GameAPIAndroidGLSocialLib.class)
public class ShadowGameAPIAndroidGLSocialLib {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    @Implementation
    protected static void nativeGameAPIComplete() { calls.add("Complete"); }

    @Implementation
    protected static void nativeGameAPICompleteWithData(String data, boolean continues, byte[] rawData) { calls.add("CompleteWithData:" + data); }

    @Implementation
    protected static void nativeGameAPIDidNotComplete(String error) { calls.add("DidNotComplete:" + error); }

    @Implementation
    protected static void nativeGameAPIDidPlusOneButton() { calls.add("DidPlusOneButton"); }

    @Implementation
    protected static void nativeGameAPINotifyAuthChanges(boolean isLoggedIn, String userID) { calls.add("NotifyAuthChanges:" + isLoggedIn + ":" + userID); }

    @Implementation
    protected static void nativeGameAPISetCanceled() { calls.add("SetCanceled"); }
}
