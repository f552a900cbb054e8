/*
 * Links a native game engine to the Android activity. Native methods carry touch, gamepad, sensor,
 * lifecycle, path and GL events into the engine, and static Java methods are called back from it
 * to create folders, load classpath resources, build the view tree and manage overlay text fields.
 * The text-field setters change no views themselves; they pack their arguments into a Message and
 * post it to the activity's handler, so the views change on that handler's thread. Static fields
 * hold the view geometry reported by the engine and the text-field id counter. createView must run
 * before setCurrentContext, which uses the glView it creates, and ScaleLayout then sizes that
 * view's surface each time the layout size changes.
 */
package com.solsatra.android.ANMP.GloftHOHM;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.solsatra.android.ANMP.GloftHOHM.GLUtils.SUtils;
import com.solsatra.android.ANMP.GloftHOHM.installer.GameInstaller;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class GL2JNILib {
    /**
     * Every callback that posts a message goes through this handler, so MainActivity.instance must
     * be set before any of them runs.
     */
    private static Handler getMainHandler() {
        return MainActivity.instance.messageHandler;
    }

    // input touch events
    public static native void touchEvent(int fingerIndex, int action, int x, int y);

    // gamepad events
    public static native void GamepadKeyEvent(String joyStick, String button, int action, boolean isAutoRepeat);

    public static native void AnalogicStickEvent(String joyStick, String stickName, int deviceID, float Xaxis, float Yaxis);

    public static native void RemoveDevice(String joyStick);

    // input accelerometer
    public static native void accelerometerEvent(float x, float y, float z);


    /**
     * Passes the on/off choice and the amplitude to the activity unchanged.
     */
    public static void enableAccelerometer(boolean bOnOff, float amplitude) {
        MainActivity.instance.setFocusAndSensor(bOnOff, amplitude);
    }

    // native "Main" functions
    public static native void init();

    public static native void initGL();

    public static native void initDeviceSize(int width, int height);

    public static native void orientationChanged(int orientation);

    // touchpad
    public static native boolean processTouchpadAsPointer(int id, ViewParent parent, boolean disable);

    // android resize
    public static native void resize(int width, int height);

    // shut down the GL view
    public static native void destroy();

    // android context on / off
    public static native void stateChanged(boolean appState);

    // language change by volume
    public static native void onChangeLanguageByVolume(int keyCode);

    // main loop
    public static native void step();

    public static native void setPaths(String prefsPath, String filesPath, String cachePath);

    public static native void setNumExtraContext(int count);

    public static native int getNumExtraContext();

    /**
     * Defaults that stay in place until setViewSettings stores the values reported by the engine.
     */
    public static int settingWidth = 16;
    public static int settingHeight = 16;
    public static int settingX = 0;
    public static int settingY = 0;
    public static int settingFlags = 0;
    /**
     * Factor last chosen by ScaleLayout.onSizeChanged; when the short side is under 1080 and no
     * listed model matches, it keeps its previous value.
     */
    public static double scale = 1.0;

    /**
     * Hands three folders to native setPaths: the stored SD folder (or the default) fills the
     * first, prefsPath, slot, the files dir fills the second, and the cache dir, held here in
     * prefsPath, fills the cachePath slot.
     */
    public static void setupPaths() {
        String filesPath = MainActivity.instance.getFilesDir().getAbsolutePath();
        String prefsPath = MainActivity.instance.getCacheDir().getAbsolutePath();
        String sdPath = SUtils.getPreferenceString("SDFolder", GameInstaller.mPreferencesName);
        // An empty stored value picks the default path.
        if (sdPath.equals("")) {
            sdPath = "/sdcard/examplestudio/games/ExampleHOHM";
        }

        // Folders are created before native code sees the paths; a failure only logs, so setPaths
        // still runs.
        ensureDirectory(sdPath);
        ensureDirectory(filesPath);
        ensureDirectory(prefsPath);

        setPaths(sdPath, filesPath, prefsPath);
    }

    /**
     * mkdirs creates any missing parent folders; its boolean result is ignored and exceptions are
     * only logged.
     */
    private static void ensureDirectory(String path) {
        try {
            new File(path).mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean initialized = false;
    public static boolean running = true;
    public static boolean pendingResize = false;

    // edit text callbacks
    private static int editTextCount = 0;

    static String resourcePath;

    public static void setResourcePath(String path) {
        resourcePath = path;
    }

    /**
     * Returns a resource's bytes, or null when it is not found or a read fails; names are resolved
     * against this class's package unless they start with "/". A leading dot is dropped first, so
     * "./a.bin" becomes "/a.bin" and resolves from the classpath root.
     */
    public static byte[] getResource(String resName) {
        try {
            if (resName.startsWith(".")) {
                resName = resName.substring(1);
            }
            InputStream in = GL2JNILib.class.getResourceAsStream(resName);
            DataInputStream dataIns = new DataInputStream(in);
            byte[] fileIn = null;
            if (in != null) {
                // Read to the end of the stream, whatever available() reports.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                // read blocks until it gets data, so it returns -1 only at end of stream; chunks
                // of up to 8192 bytes are appended until then.
                while ((n = dataIns.read(buf)) > 0)
                    out.write(buf, 0, n);
                fileIn = out.toByteArray();
                dataIns.close();
            }
            return fileIn;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the new id at once, while the view itself is created later on the main thread
     * through the handler. The id comes from a counter that cbRemoveEditText lowers only when the
     * last id given is removed, so no two live EditTexts share an id.
     */
    public static int cbCreateEditText(int w, int h, int x, int y, boolean isPassword, boolean isNokia) {
        try {
            // Example: two creates return 1 and 2; removing 2 drops the counter to 1, so the next
            // create returns 2 again. Removing 1 while 2 is live leaves the counter at 2, and the
            // next create returns 3.
            editTextCount++;
            // cbGetEditTextMsg later looks the field up with findViewById using this same id.
            Bundle bundle = new Bundle(6);
            bundle.putInt("w", w);
            bundle.putInt("h", h);
            bundle.putInt("x", x);
            bundle.putInt("y", y);
            bundle.putInt("id", editTextCount);
            bundle.putBoolean("psd", isPassword);
            bundle.putBoolean("nk", isNokia);
            Message msg = new Message();
            // The handler tells messages apart by this ordinal.
            msg.what = MainActivity.MainThreadMsgType.MSG_CREATE_EDIT.ordinal();
            msg.setData(bundle);
            getMainHandler().sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned even if posting threw, because the counter was already raised.
        return editTextCount;

    }

    /**
     * Removal is posted asynchronously; the count drops by one only when the last id given is
     * removed, so that id can be given again.
     */
    public static void cbRemoveEditText(int id) {
        try {
            // Removing any other id leaves the counter as it is, so the ids of fields created
            // later are not reused.
            if (id == editTextCount)
                editTextCount--;
            Message msg = new Message();
            // A lone int fits in arg1, so no Bundle is needed.
            msg.arg1 = id;
            msg.what = MainActivity.MainThreadMsgType.MSG_REMOVE_EDIT.ordinal();
            getMainHandler().sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void cbSetEditTextLengthLimit(int id, int maxLen) {
        try {
            Message msg = new Message();
            msg.arg1 = id;
            // Both ints fit in arg1 and arg2, so no Bundle is needed.
            msg.arg2 = maxLen;
            msg.what = MainActivity.MainThreadMsgType.MSG_SET_EDIT_MAX.ordinal();
            getMainHandler().sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public static void cbSetEditTextMsg(int id, String text) {
        try {
            Bundle bundle = new Bundle(2);
            bundle.putInt("id", id);
            bundle.putString("msg", text);
            Message msg = new Message();
            msg.what = MainActivity.MainThreadMsgType.MSG_SET_TEXT.ordinal();
            msg.setData(bundle);
            getMainHandler().sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Unlike the setters, reads at once on the calling thread. It returns null when the overlay
     * layout is missing, when no view has that id (as with a field whose create message has not
     * yet been handled), or when the lookup throws.
     */
    public static String cbGetEditTextMsg(int id) {
        if (MainActivity.overlayLayout != null) {
            try {
                // A view with this id that is not an EditText throws ClassCastException, which is
                // caught, so null is returned.
                EditText et = (EditText) MainActivity.overlayLayout.findViewById(id);
                if (et != null) {
                    return et.getText().toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    public static void cbSetEditTextActive(int id, int w, int h, int x, int y, boolean isActive, boolean isPassword, boolean isNokia) {
        try {
            // The capacity is only a size hint; eight entries are stored. The password flag is
            // keyed "isPassword" here but "psd" in cbCreateEditText.
            Bundle bundle = new Bundle(6);
            bundle.putInt("id", id);
            bundle.putInt("w", w);
            bundle.putInt("h", h);
            bundle.putInt("x", x);
            bundle.putInt("y", y);
            bundle.putBoolean("show", isActive);
            bundle.putBoolean("isPassword", isPassword);
            bundle.putBoolean("nk", isNokia);
            Message msg = new Message();
            msg.what = MainActivity.MainThreadMsgType.MSG_EDIT_ON_OFF.ordinal();
            msg.setData(bundle);
            getMainHandler().sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // native device info
    static native void nativeGetInfo(String key, String val1, String val2, String val3);

    public static native void getViewSettings();

    /**
     * Only stores the values; nothing is resized until a view is laid out again.
     */
    public static void setViewSettings(int w, int h, int x, int y, int f) {
        settingWidth = w;
        settingHeight = h;
        settingX = x;
        settingY = y;
        settingFlags = f;
    }

    /**
     * Changes the activity's view tree, so it must run on the main thread. The order matters:
     * glView must exist before rootLayout adds it, and the overlay layout must exist before the
     * popup bridge receives it.
     */
    public static void createView() {
        MainActivity.instance.glView = new GL2JNIView(MainActivity.instance.getApplication(), true);
        MainActivity.instance.rootLayout = new ScaleLayout(MainActivity.instance);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        MainActivity.instance.rootLayout.addView(MainActivity.instance.glView, params);
        MainActivity.instance.setContentView(MainActivity.instance.rootLayout);
        MainActivity.instance.ensureOverlayLayout();
        PopUpsBridgeClass.InitBridgeLibrary(MainActivity.instance, MainActivity.overlayLayout);
        MainActivity.instance.initGameSystems();
        MainActivity.instance.pluginActive = true;
    }

    /**
     * Needs the glView built by createView; it passes the view's result straight back.
     */
    public static boolean setCurrentContext(int context) {
        return MainActivity.instance.glView.makeCurrent(context);
    }


    /**
     * Root layout that lowers the GL surface's buffer size while the view itself stays full size.
     */
    public static class ScaleLayout extends RelativeLayout {
        public ScaleLayout(Context context) {
            super(context);
        }

        @Override
        public void onSizeChanged(int w, int h, int ow, int oh) {
            super.onSizeChanged(w, h, ow, oh);
            double shortSide = Math.min(w, h);

            int resolutionScaleW = 0, resolutionScaleH = 0;
            final double maxShortSide = 1080.0;
            boolean applyFixedSize = true;
            // Device models whose lower-case name contains one of these substrings get a fixed
            // 0.66 factor.
            if (MainActivity.modelLower.indexOf("gt-i950") != -1 || MainActivity.modelLower.indexOf("lg-d855") != -1 || MainActivity.modelLower.indexOf("sm-g900") != -1 ||
                    MainActivity.modelLower.indexOf("mediapad+m1+8.0") != -1 || MainActivity.modelLower.indexOf("mediapad m1 8.0") != -1 || MainActivity.modelLower.indexOf("nexus 7") != -1) {
                scale = 0.66;
                resolutionScaleW = (int) (w * scale);
                resolutionScaleH = (int) (h * scale);
            } else if (MainActivity.modelLower.indexOf("sm-g92") != -1 || MainActivity.modelLower.indexOf("sm-g93") != -1 || MainActivity.modelLower.indexOf("sm-t230") != -1 ||
                    MainActivity.modelLower.indexOf("gt-p5110") != -1 || MainActivity.modelLower.indexOf("gt-p5210") != -1 || shortSide == maxShortSide) {
                scale = 0.75;
                resolutionScaleW = (int) (w * scale);
                resolutionScaleH = (int) (h * scale);
            } else if (shortSide > maxShortSide) {
                double ratio = maxShortSide / shortSide;
                int scaledW = (int) (w * ratio);
                int scaledH = (int) (h * ratio);

                resolutionScaleW = (int) (w * 0.75);
                resolutionScaleH = (int) (h * 0.75);
                // use the smaller of the 1080 fit and the 3/4 size
                if (scaledW < resolutionScaleW) {
                    scale = ratio;
                    resolutionScaleW = scaledW;
                    resolutionScaleH = scaledH;
                } else {
                    scale = 0.75;
                }
            } else {
                // short side already below 1080: keep the surface size
                applyFixedSize = false;
            }
            if (applyFixedSize) {
                // The surface buffer is drawn at this smaller size, and the system stretches it to
                // fill the full-size view.
                MainActivity.instance.glView.getHolder().setFixedSize(resolutionScaleW, resolutionScaleH);
            }

            // Only landscape sizes update the layout params and the activity's screen size; a
            // portrait size leaves the earlier values in place.
            if (w > h) {
                getLayoutParams().width = w;
                getLayoutParams().height = h;

                MainActivity.screenWidth = w;
                MainActivity.screenHeight = h;
            }
        }
    }
}
