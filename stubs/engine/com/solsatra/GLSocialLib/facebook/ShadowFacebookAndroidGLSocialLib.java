// Stand-in for the native game engine (not here): records what FacebookAndroidGLSocialLib tells
// the engine through its native callbacks, in order.
package com.solsatra.GLSocialLib.facebook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FacebookAndroidGLSocialLib.class)
public class ShadowFacebookAndroidGLSocialLib {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    @Implementation
    protected static void nativeOnFBDataLoad(String content) { calls.add("DataLoad:" + content); }

    @Implementation
    protected static void nativeOnFBDialogDidComplete() { calls.add("DialogDidComplete"); }

    @Implementation
    protected static void nativeOnFBDialogDidNotComplete() { calls.add("DialogDidNotComplete"); }

    @Implementation
    protected static void nativeOnFBFailWithError(String content) { calls.add("FailWithError:" + content); }
}
