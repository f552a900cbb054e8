// Stand-in for the native game engine behind GL2JNILib (the engine library is not here). It does
// the engine's part of the start: init() has the engine build the GL view through createView() on
// the UI thread and marks the game started; getViewSettings() answers through setViewSettings().
// Every call is recorded in EngineRecord; the other natives do nothing more.
package com.solsatra.android.ANMP.GloftHOHM;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewParent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GL2JNILib.class)
public class ShadowGL2JNILib {
    // the view the engine asks for: 32-bit colour, 24-bit depth, 8-bit stencil, no coverage
    public static final int[] VIEW_SETTINGS = {32, 24, 8, 0, 0};

    @Implementation
    protected static void init() {
        EngineRecord.told("GL2JNILib.init");
        Runnable start = new Runnable() {
            @Override
            public void run() {
                MainActivity game = MainActivity.instance;
                if (game != null && game.glView == null) {
                    GL2JNILib.createView();
                    game.gameStarted = true;
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start.run();
        } else {
            new Handler(Looper.getMainLooper()).post(start);
        }
    }

    @Implementation
    protected static void getViewSettings() {
        EngineRecord.told("GL2JNILib.getViewSettings");
        GL2JNILib.setViewSettings(VIEW_SETTINGS[0], VIEW_SETTINGS[1], VIEW_SETTINGS[2], VIEW_SETTINGS[3], VIEW_SETTINGS[4]);
    }

    @Implementation
    protected static void initGL() {
        EngineRecord.told("GL2JNILib.initGL");
    }

    @Implementation
    protected static void initDeviceSize(int width, int height) {
        EngineRecord.told("GL2JNILib.initDeviceSize(" + width + "," + height + ")");
    }

    @Implementation
    protected static void resize(int width, int height) {
        EngineRecord.told("GL2JNILib.resize(" + width + "," + height + ")");
    }

    @Implementation
    protected static void step() {
        EngineRecord.told("GL2JNILib.step");
    }

    @Implementation
    protected static void stateChanged(boolean appState) {
        EngineRecord.told("GL2JNILib.stateChanged(" + appState + ")");
    }

    @Implementation
    protected static void touchEvent(int action, int x, int y, int pointerId) {
        EngineRecord.told("GL2JNILib.touchEvent(" + action + "," + x + "," + y + "," + pointerId + ")");
    }

    @Implementation
    protected static void GamepadKeyEvent(String device, String ime, int keyCode, boolean down) {
        EngineRecord.told("GL2JNILib.GamepadKeyEvent(" + device + "," + keyCode + "," + down + ")");
    }

    @Implementation
    protected static void AnalogicStickEvent(String device, String ime, int stick, float x, float y) {
        EngineRecord.told("GL2JNILib.AnalogicStickEvent(" + device + "," + stick + "," + x + "," + y + ")");
    }

    @Implementation
    protected static void setPaths(String sdPath, String filesPath, String cachePath) {
        EngineRecord.told("GL2JNILib.setPaths(" + sdPath + "," + filesPath + "," + cachePath + ")");
    }

    @Implementation
    protected static void setNumExtraContext(int count) {
        EngineRecord.told("GL2JNILib.setNumExtraContext(" + count + ")");
    }

    @Implementation
    protected static int getNumExtraContext() {
        EngineRecord.told("GL2JNILib.getNumExtraContext");
        return 0;
    }

    @Implementation
    protected static void onChangeLanguageByVolume(int keyCode) {
        EngineRecord.told("GL2JNILib.onChangeLanguageByVolume(" + keyCode + ")");
    }

    @Implementation
    protected static boolean processTouchpadAsPointer(int id, ViewParent parent, boolean disable) {
        EngineRecord.told("GL2JNILib.processTouchpadAsPointer(" + disable + ")");
        return false;
    }
}
