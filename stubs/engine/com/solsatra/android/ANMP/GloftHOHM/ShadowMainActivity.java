// Stand-in for the native game engine behind MainActivity's natives (the engine library is not
// here): it records what the activity tells the engine in EngineRecord and answers defaults.
package com.solsatra.android.ANMP.GloftHOHM;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(MainActivity.class)
public class ShadowMainActivity extends ShadowActivity {
    /** What the engine answers when the orientation listener asks whether the screen may rotate. */
    public static boolean canRotate = false;

    @Implementation
    protected static boolean nativeCanRotateScreen() {
        EngineRecord.told("MainActivity.nativeCanRotateScreen");
        return canRotate;
    }

    @Implementation
    protected static void nativeSetScreenSize(int width, int height) {
        EngineRecord.told("MainActivity.nativeSetScreenSize(" + width + "," + height + ")");
    }

    @Implementation
    protected static void nativeSetMute(boolean mute) {
        EngineRecord.told("MainActivity.nativeSetMute(" + mute + ")");
    }

    @Implementation
    protected static void nativeSetShowIGM(boolean show) {
        EngineRecord.told("MainActivity.nativeSetShowIGM(" + show + ")");
    }

    @Implementation
    protected static void nativeOnKeyDown(int keyCode) {
        EngineRecord.told("MainActivity.nativeOnKeyDown(" + keyCode + ")");
    }

    @Implementation
    protected static void nativeOnKeyUp(int keyCode) {
        EngineRecord.told("MainActivity.nativeOnKeyUp(" + keyCode + ")");
    }

    @Implementation
    protected static void glvcSetHeadphoneState(int connected) {
        EngineRecord.told("MainActivity.glvcSetHeadphoneState(" + connected + ")");
    }
}
