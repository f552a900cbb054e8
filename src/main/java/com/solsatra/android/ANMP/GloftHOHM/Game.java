/*
 * Runs the game as one Android activity and offers many static entry points, most of which reach
 * the live activity through the static instance field. onCreate records the screen size, device
 * traits, a wake lock, the accelerometer and a system broadcast receiver. onStart may first hand
 * control to the installer activity; otherwise it passes the screen size to native code and runs
 * one-time library setup. onResume creates the social library objects once nativeReady is true and
 * mainLayout exists. Edit fields and ad banners live inside mainLayout or adLayout, so the helpers
 * that touch them check the layout first; keys and touches are passed on to native code, and
 * touchpad positions are turned into angles.
 */
package com.solsatra.android.ANMP.GloftHOHM;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.opengl.GLES10;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.solsatra.GLSocialLib.GameAPI.GameAPIAndroidGLSocialLib;
import com.solsatra.GLSocialLib.PlatformAndroid;
import com.solsatra.GLSocialLib.facebook.FacebookAndroidGLSocialLib;
import com.solsatra.GLSocialLib.renren.RenrenAndroidGLSocialLib;
import com.solsatra.android.ANMP.GloftHOHM.GLUtils.Base64Coder;
import com.solsatra.android.ANMP.GloftHOHM.GLUtils.Device;
import com.solsatra.android.ANMP.GloftHOHM.GLUtils.SUtils;
import com.solsatra.android.ANMP.GloftHOHM.GLUtils.Tracking;
import com.solsatra.android.ANMP.GloftHOHM.GLiveHTML.GLLiveActivity;
import com.solsatra.android.ANMP.GloftHOHM.PushNotification.SimplifiedAndroidUtils;
import com.solsatra.android.ANMP.GloftHOHM.iab.InAppBilling;
import com.solsatra.android.ANMP.GloftHOHM.installer.GameInstaller;
import com.solsatra.android.ANMP.GloftHOHM.installer.IReferrerReceiver;
import com.solsatra.android.ANMP.GloftHOHM.utils.GoogleAnalyticsTracker;
import com.solsatra.glotv3.PortingJNIv3;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Static state outlives any single activity object, and instance is set only in onCreate, so a
 * static helper that dereferences instance throws NullPointerException if it is called before the
 * first onCreate.
 */
public class Game extends Activity {
    /**
     * Banner size in pixels, applied to every child of adLayout by showAds when useAbsoluteAds is
     * true.
     */
    public static int adWidth;
    public static int adHeight;
    /**
     * Bit flags that GetPhoneInfo ORs together, so one int can report several compressed texture
     * formats at once.
     */
    public static final int TEXTURE_FORMAT_NONE = 0;
    public static final int TEXTURE_FORMAT_PVRTC = 1;
    public static final int TEXTURE_FORMAT_ATC = 2;
    public static final int TEXTURE_FORMAT_DXT = 4;
    public static final int TEXTURE_FORMAT_ETC = 8;
    /**
     * Fetched lazily in onResume and cleared by CleanUp in onStop. enableWifi checks it for null
     * and getMac catches the failure, so both do nothing or fall back while it is unset.
     */
    private static WifiManager wifiManager = null;
    /**
     * Used as the view id of mainLayout; isMainLayoutReady looks this id up to confirm the layout
     * is attached to this activity's window.
     */
    private static final int MAIN_LAYOUT_ID = 0x64;
    private static final int ABSOLUTE_LAYOUT_ID = 0x65;
    /**
     * The mode values match what calculateSpeed compares against, though that method tests the
     * literals 1 and 2.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_FIRST = 1;
    public static final int MODE_SECOND = 2;
    /**
     * Sentinel speeds returned by calculateSpeed for its two modes and used as the initial
     * touchpad speeds. Both lie outside the 0 to 360 range that a computed angle can have, so
     * callers can tell them apart.
     */
    public static final float DEFAULT_RIGHT_SPEED = 1000.5f;
    public static final float DEFAULT_LEFT_SPEED = -1000f;
    /**
     * SharedPreferences file shared by AppDatabaseLoad and AppDatabaseSave.
     */
    static final String PREFS_NAME = "GamePrefs";
    private static PlatformAndroid platform = null;
    private static FacebookAndroidGLSocialLib facebookLib = null;
    private static RenrenAndroidGLSocialLib renrenLib = null;
    private static GameAPIAndroidGLSocialLib gameApiLib = null;
    /**
     * Created in onCreate and taken or released only through keepScreenOn.
     */
    static PowerManager.WakeLock wakeLock;
    public static SplashScreenActivity splashScreen;
    public static AdServer adServer = null;
    static final String TAG = "Game";
    /**
     * These flags are static, so a recreated activity in the same process does not run the
     * one-time setup in onResume again.
     */
    private static boolean platformInitialized = false;
    private static boolean simplifiedInitialized = false;
    public static String gameVersion = "1.8.0l";
    /**
     * Set by ShowVirtualDpad; updateEditView forces the soft keyboard open only while this is 1.
     */
    static int virtualDpadMode = 1;
    // True when MotionEvent.getSource() is available on this platform
    public static boolean sourceApiAvailable = false;
    /**
     * Taken from the default display in onCreate and read by showAds and createEditView for layout
     * decisions.
     */
    public static int screenHeight = 0;
    public static int screenWidth = 0;
    public static boolean isTablet = false;
    /**
     * Set by onKeyDown when a volume key is pressed while no video is pending; onPause then mutes
     * native audio.
     */
    public static boolean volumeKeyPressed = false;
    public static boolean wasPaused = false;
    public static boolean firstLaunch = true;
    static Context appContext = null;
    /**
     * Makes the launch tracking call in onStart happen once per process.
     */
    private static boolean isClientLaunched = false;
    public static Game instance = null;
    static TelephonyManager telephonyManager = null;
    private static boolean isDevInfoInitialized = false;
    private static boolean isSUtilsInitialized = false;
    /**
     * Lower-cased copies filled by initDeviceInfo, so the substring checks throughout this class
     * match regardless of case.
     */
    public static String manufacturer = "";
    public static String model = "";
    public static String product = "";
    public static String appVersionName = "";
    /**
     * Holds the number parsed from the MemTotal line of /proc/meminfo, a figure that file gives in
     * kB.
     */
    public static float memoryMb = 0.0f;
    public static boolean isXperiaPlay = false;
    public static boolean isSonyLegacyModel = false;
    public static boolean showVideoOnLaunch = true;
    /**
     * Copied from isXperiaPlay in initDeviceInfo; it decides whether banners go into adLayout with
     * absolute placement or into mainLayout.
     */
    static boolean useAbsoluteAds = false;
    public static boolean autoOrientation = true;
    /**
     * Starts true. While it is true, onStart tries to launch the installer and onResume skips most
     * of its work. A result of 1 from that installer clears it.
     */
    private static boolean installerPending = true;
    /**
     * updateEditView records the shown edit field here so that onPause can hide its soft keyboard.
     */
    static boolean editVisible = false;
    static int activeEditId = -1;
    /**
     * -1 means the orientation has not yet been fixed; onCreate sets landscape only on that first
     * pass.
     */
    public static int initialOrientation = -1;
    public static int requestedOrientation = 1;
    public static RelativeLayout mainLayout = null;
    /**
     * Extra layout for banners, created by createAdLayout only when useAbsoluteAds is true.
     */
    public static AbsoluteLayout adLayout = null;
    public static boolean adVisible = false;
    /**
     * Left offset in pixels that showAds uses to centre a banner in the width to the right of it.
     */
    public static int adOffset = 0;
    static PasswordTransformationMethod passwordTransformation = new PasswordTransformationMethod();
    private static GameStaticHelper staticHelper = new GameStaticHelper();
    /**
     * Stored by createAdServerView before it posts an AdShowRunnable.
     */
    static String adServerUrL = null;
    /**
     * onResume fetches the Wi-Fi manager and runs a garbage collection only while this is not 2.
     */
    static int graphicsMode = 0;
    static boolean adViewCreated = false;
    /**
     * Starts as 1 and is returned as is by IsInternetAvaliable.
     */
    static int internetAvailable = 1;
    /**
     * Bit mask built from the TEXTURE_FORMAT flags by GetPhoneInfo.
     */
    public static int textureFormat = 0;
    /**
     * These keep the original case of Build values and are filled by GetPhoneInfo, unlike the
     * lower-cased manufacturer and model fields.
     */
    public static String deviceManufacturer = "";
    public static String deviceModel = "";
    public static String cpuName = "";
    public static float bogoMips = 0.0f;
    public static float cpuFreq = 0.0f;
    public static String gpuName = "";
    public static String firmwareVersion = "";
    private static boolean musicActive = false;
    /**
     * igpLanguage is set by launchIGP and passed to the activity it starts.
     */
    public static int igpCategory = 0;
    public static int igpLanguage = 0;
    public static int igpState = 0;
    /**
     * The area flags are set on touchpad down and move events and cleared on up events in
     * onTouchEvent.
     */
    public static boolean isTouchpadEnabled = false;
    public static boolean isTouchpadAreaLeftTouched = false;
    public static boolean isTouchpadAreaRightTouched = false;
    /**
     * Latest angles from calculateSpeed for the right (camera) and left (hero) touchpad areas,
     * starting at the sentinel defaults.
     */
    public static float cameraSpeedTouchpad = 1000.5f;
    public static float heroSpeedTouchpad = -1000.0f;
    /**
     * SendUrl stores the URL here and then starts a thread running UrlOpenRunnable, which takes no
     * arguments.
     */
    public static String pendingUrl = "";
    private SensorEventListener sensorListener;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    /**
     * The sensor state the game asked for; setSensorState(true) restores it after a pause, and
     * setSensorState(false) leaves it unchanged.
     */
    private boolean sensorEnabled;
    GL2JNIView glView;
    /**
     * Per activity, unlike the static init flags, so GL2JNILib.init can run again for a new
     * activity object.
     */
    boolean isGlInitialized = false;
    String gameCodePrefix = "glf";
    /**
     * Guards every call to nativeSetMute and nativeSetShowIGM, and the social library setup in
     * onResume.
     */
    public boolean nativeReady = false;
    /**
     * Makes sure onDestroy unregisters systemReceiver only if onCreate got as far as registering
     * it.
     */
    boolean receiverRegistered = false;
    int dialogId = -1;
    /**
     * Parallel arrays of string resource ids, one entry per language index, read by the low disk
     * space dialog in onStart through languageIndex.
     */
    private int[] messageIds = {2131165772, 2131165773, 2131165774, 2131165775, 2131165776, 2131165777, 2131165778, 2131165779,
            2131165780, 2131165781};
    private int[] buttonIds = {2131165782, 2131165783, 2131165784, 2131165785, 2131165786, 2131165787, 2131165788, 2131165789,
            2131165790, 2131165791};
    private int languageIndex = 0;
    /**
     * Handler created on the thread that constructs the activity, which is the main thread.
     */
    public Handler mainHandler = new MainThreadHandler(this);
    private BroadcastReceiver systemReceiver = new SystemEventReceiver(this);
    /**
     * True while the intro video activity started by startVideo is expected; onKeyDown then does
     * not set volumeKeyPressed.
     */
    boolean videoPending = false;

    public static native void glvcSetHeadphoneState(int connected);

    public static native String GetUserAccount();

    /**
     * Returns 1 if starting an "su" process does not throw IOException and 0 if it does. The
     * started process is neither waited for nor checked.
     */
    public static int IsRoot() {
        try {
            Runtime.getRuntime().exec("su");
            return 1;
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Returns 1 when the lower-cased model contains any of the four listed substrings and 0
     * otherwise.
     */
    public static int DisablePlaylist() {
        return model.indexOf("sgh-t959") == -1 && model.indexOf("gt-i9000") == -1 && model.indexOf("sc-02b") == -1 && model.indexOf("shw-m110s") == -1 ? 0 : 1;
    }

    public static long GetCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Maps an API level to its release string and stores it in firmwareVersion; for example, osv
     * 10 gives "2.3.3". A level not listed, such as 17, leaves the previous value in place.
     */
    private static String CheckPhoneFirmware(int osv) {
        switch (osv) {
            case 1:
                firmwareVersion = "1.0";
                break;
            case 2:
                firmwareVersion = "1.1";
                break;
            case Build.VERSION_CODES.CUPCAKE:
                firmwareVersion = "1.5";
                break;
            case Build.VERSION_CODES.DONUT:
                firmwareVersion = "1.6";
                break;
            case 5:
                firmwareVersion = "2.0";
                break;
            case 6:
                firmwareVersion = "2.0.1";
                break;
            case 7:
                firmwareVersion = "2.1";
                break;
            case 8:
                firmwareVersion = "2.2";
                break;
            case 9:
                firmwareVersion = "2.3";
                break;
            case 10:
                firmwareVersion = "2.3.3";
                break;
            case 11:
                firmwareVersion = "3.0";
                break;
            case 12:
                firmwareVersion = "3.1";
                break;
            case 13:
                firmwareVersion = "3.2";
                break;
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
                firmwareVersion = "4.0";
                break;
            case 15:
                firmwareVersion = "4.0.3";
                break;
            case 16:
                firmwareVersion = "4.1";
                break;
            default:
                break;
        }
        return firmwareVersion;
    }

    /**
     * Keeps the largest BogoMIPS value across all lines, so a two-core listing with 38.40 and
     * 76.80 gives 76.80. The static field is only ever raised here, so the result never drops
     * below an earlier reading. A non-numeric value throws NumberFormatException, which this catch
     * does not handle.
     */
    public static float GetPhoneBogoMIPS() {
        try {
            FileReader fr = new FileReader(new File("/proc/cpuinfo"));
            LineNumberReader lnr = new LineNumberReader(fr);
            while (true) {
                String line = lnr.readLine();
                if (line == null) {
                    break;
                }
                if (line.indexOf("BogoMIPS") == 0) {
                    Float bm = Float.valueOf(Float.parseFloat(line.substring(line.indexOf(":") + 1).trim()));
                    if (bm.floatValue() > bogoMips) {
                        bogoMips = bm.floatValue();
                    }
                }
            }
            lnr.close();
            fr.close();
            return bogoMips;
        } catch (IOException e) {
            return bogoMips;
        }
    }

    public static float GetPhoneCPUFreq() {
        return cpuFreq;
    }

    public static String GetPhoneCPUName() {
        return cpuName;
    }

    public static String GetPhoneFirmware() {
        return firmwareVersion;
    }

    public static String GetPhoneGPUName() {
        return gpuName;
    }

    /**
     * Fills the static device fields read by the GetPhone getters. It needs a current GL context
     * on the calling thread, since glGetString gives no strings without one.
     */
    public static void GetPhoneInfo() {
        // Collect the texture compression formats supported by the GPU
        try {
            // The flags are OR-ed into textureFormat, so a device with
            // PVRTC and ETC1 ends up with 1 | 8 = 9. Any failure here, including a null extension
            // string, leaves the bits set so far.
            String extensions = GLES10.glGetString(GLES10.GL_EXTENSIONS);
            if (extensions.indexOf("GL_IMG_texture_compression_pvrtc", 0) >= 0) {
                textureFormat |= 1;
            }
            if (extensions.indexOf("GL_AMD_compressed_ATC_texture", 0) >= 0) {
                textureFormat |= 2;
            }
            if (extensions.indexOf("GL_EXT_texture_compression_dxt1", 0) >= 0) {
                textureFormat |= 4;
            }
            if (extensions.indexOf("GL_OES_compressed_ETC1_RGB8_texture", 0) >= 0) {
                textureFormat |= 8;
            }
        } catch (Exception e) {
        }
        deviceManufacturer = Build.MANUFACTURER;
        deviceModel = Build.MODEL;
        // Spaces become underscores, so "Pixel 7" is sent as "Pixel_7".
        deviceModel = deviceModel.replace(' ', '_');
        // Read outside the try block, so this call runs even when the extension query above
        // failed.
        gpuName = GLES10.glGetString(GLES10.GL_RENDERER);
        try {
            FileReader fr = new FileReader(new File("/proc/cpuinfo"));
            LineNumberReader lnr = new LineNumberReader(fr);
            while (true) {
                String line = lnr.readLine();
                if (line == null) {
                    break;
                }
                // Here the last Processor and BogoMIPS lines win, unlike GetPhoneBogoMIPS, which
                // keeps the maximum.
                if (line.indexOf("Processor") == 0) {
                    cpuName = line.substring(line.indexOf(":") + 1).trim();
                    continue;
                }
                if (line.indexOf("BogoMIPS") == 0) {
                    bogoMips = Float.valueOf(line.substring(line.indexOf(":") + 1).trim());
                }
            }
            lnr.close();
            fr.close();
        } catch (IOException e) {
        }
        try {
            FileReader fr = new FileReader(new File("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq"));
            new LineNumberReader(fr).close();
            fr.close();
        } catch (IOException e) {
        }
        try {
            FileReader fr = new FileReader(new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"));
            new LineNumberReader(fr).close();
            fr.close();
        } catch (IOException e) {
        }
        try {
            // Only the first line is read, in the kHz units that the kernel cpufreq files use.
            FileReader fr = new FileReader(new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
            LineNumberReader lnr = new LineNumberReader(fr);
            cpuFreq = Float.valueOf(lnr.readLine().trim());
            lnr.close();
            fr.close();
        } catch (IOException e) {
        }
        try {
            FileReader fr = new FileReader(new File("/proc/meminfo"));
            LineNumberReader lnr = new LineNumberReader(fr);
            while (true) {
                String line = lnr.readLine();
                if (line == null) {
                    break;
                }
                // Takes the text between the colon and the character before "kB", so "MemTotal:
                // 2048000 kB" gives 2048000.
                if (line.indexOf("MemTotal: ") == 0) {
                    int kbPos = line.indexOf("kB");
                    memoryMb = Float.valueOf(line.substring(line.indexOf(":") + 1, kbPos - 1).trim());
                }
            }
            lnr.close();
            fr.close();
        } catch (IOException e) {
        }
    }

    /**
     * Maps the ISO 639-2 three-letter code of the default locale to the game's language index,
     * with -1 for unsupported. Examples: "zho" with country TW gives 11 and any other country
     * gives 8; "eus" shares 4 with "spa"; "por" outside Portugal gives 5, while "por" in Portugal
     * matches no later test and ends at -1. English with country "zz" also gives -1.
     */
    public static int GetPhoneLanguage() {
        String l;
        Locale locale = Locale.getDefault();
        try {
            // getISO3Language throws when no three-letter code exists; the empty string then falls
            // through to -1.
            l = locale.getISO3Language();
        } catch (Exception e) {
            l = "";
        }
        if (l.equals("eng")) {
            if (locale.getCountry().toLowerCase().equals("zz")) {
                return -1;
            }
            return 0;
        } else if (l.equals("fra")) {
            return 1;
        } else {
            if (l.equals("deu")) {
                return 2;
            }
            if (l.equals("ita")) {
                return 3;
            }
            if (l.equals("spa")) {
                return 4;
            }
            if (l.equals("kor")) {
                return 7;
            }
            if (l.equals("jpn")) {
                return 6;
            }
            if (l.equals("bra") || (l.equals("por") && !locale.getCountry().toLowerCase().equals("pt"))) {
                return 5;
            }
            if (l.equals("zho")) {
                if (locale.getCountry().toLowerCase().equals("tw")) {
                    return 11;
                }
                return 8;
            } else if (l.equals("rus")) {
                return 9;
            } else {
                if (l.equals("eus")) {
                    return 4;
                }
                if (l.equals("tur")) {
                    return 10;
                }
                if (l.equals("tha")) {
                    return 13;
                }
                if (l.equals("ind")) {
                    return 12;
                }
                if (l.equals("ara")) {
                    return 14;
                }
                return -1;
            }
        }
    }

    public static String GetPhoneManufacturer() {
        return deviceManufacturer;
    }

    /**
     * The cast truncates the float toward zero.
     */
    public static int GetPhoneMemory() {
        return (int) memoryMb;
    }

    public static String GetPhoneModel() {
        return deviceModel;
    }

    /**
     * Dereferences instance, so it needs an activity that has passed onCreate.
     */
    public static int GetHeadphoneState() {
        return ((AudioManager) instance.getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn() ? 1 : 0;
    }

    /**
     * Called once at the end of onCreate, so the value is a snapshot taken at launch rather than a
     * live reading.
     */
    private static void SetStateMusicActive() {
        musicActive = ((AudioManager) instance.getSystemService(Context.AUDIO_SERVICE)).isMusicActive();
    }

    /**
     * Reports the launch snapshot only once. If it was true, the first call clears it and returns
     * true, and every later call returns false.
     */
    public static boolean GetStateMusicActive() {
        boolean tempMusicActive = musicActive;
        if (musicActive) {
            musicActive = !musicActive;
            if (!musicActive) {
                return tempMusicActive;
            }
        }
        tempMusicActive = false;
        return tempMusicActive;
    }

    public static int GetTextureFormat() {
        return textureFormat;
    }

    public static int isWifiEnabled() {
        return wifiManager.isWifiEnabled() ? 1 : 0;
    }

    /**
     * Any nonzero state turns Wi-Fi on and zero turns it off; exceptions from the system service
     * are swallowed.
     */
    public static void enableWifi(int state) {
        try {
            if (wifiManager != null) {
                if (state != 0) {
                    wifiManager.setWifiEnabled(true);
                } else {
                    wifiManager.setWifiEnabled(false);
                }
            }
        } catch (Exception e) {
        }
    }

    public static void PrintDebug(String s) {
    }

    /**
     * The activity is asked to finish before the process is killed.
     */
    public static void Exit() {
        instance.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        telephonyManager = null;
        instance = null;
    }

    /**
     * Opens the home screen, which moves this activity to the background without finishing it.
     */
    public static void Pause() {
        instance.startActivity(new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME"));
    }

    public static int IsInternetAvaliable() {
        return internetAvailable;
    }

    public static int IsXperiaPlay() {
        return isXperiaPlay ? 1 : 0;
    }

    public static int GLiveCheckQuit() {
        return GLLiveActivity.GetExitGlive();
    }

    public static void GLiveSetQuit(int isNeedExit) {
        GLLiveActivity.SetExitGlive(isNeedExit);
    }

    public static void setMPLogout() {
        GLLiveActivity.setMPLogout();
    }

    /**
     * Chooses the tracking call by a substring of the method name; a name matching neither
     * substring sends nothing.
     */
    public static void Game_SendTracking(int rewardID, String method) {
        if (method.indexOf("SendTracking_IGP_onNVS") != -1) {
            SendTracking.SendTracking_IGP_onNVS(rewardID);
        } else if (method.indexOf("SendTracking_REWARDS_RETRIEVE") != -1) {
            SendTracking.SendTracking_REWARDS_RETRIEVE(rewardID);
        }
    }

    /**
     * Returns null when the key has never been saved.
     */
    public static String AppDatabaseLoad(String key) {
        return instance.getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString(key, null);
    }

    public static void AppDatabaseSave(String key, String value) {
        SharedPreferences.Editor editor = instance.getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes synchronously and returns only after the preference file is updated.
        editor.commit();
    }

    /**
     * Splits queryString on '&' and copies account values into InGameBrowser statics, matching
     * each pair by a substring anywhere in it. For "facebookID=123&ctg=SUPPORT", facebookId
     * becomes "123" and the customer care page opens. A pair without '=' is copied whole, because
     * indexOf returns -1 and the substring starts at 0. Accounts missing from the query keep their
     * earlier values.
     */
    private static void OpenInGameBrowser(int ctg, String queryString) {
        int i;
        String[] params = queryString.split("&");
        for (i = 0; i < params.length; i++) {
            int firstPos = params[i].indexOf("=");
            if (params[i].contains("anonymousAccount")) {
                InGameBrowser.anonymousAccount = params[i].substring(firstPos + 1);
            } else if (params[i].contains("facebookID")) {
                InGameBrowser.facebookId = params[i].substring(firstPos + 1);
            } else if (params[i].contains("gliveAccount")) {
                InGameBrowser.gliveAccount = params[i].substring(firstPos + 1);
            } else if (params[i].contains("googleAccount")) {
                InGameBrowser.googleAccount = params[i].substring(firstPos + 1);
            }
        }
        String b64anonymousAccount = Base64.encodeToString(InGameBrowser.anonymousAccount.getBytes(), 0);
        String b64FacebookID = Base64.encodeToString(("facebook:" + InGameBrowser.facebookId).getBytes(), 0);
        String b64gliveAccount = Base64.encodeToString(("gllive:" + InGameBrowser.gliveAccount).getBytes(), 0);
        String b64googleAccount = Base64.encodeToString(("google:" + InGameBrowser.googleAccount).getBytes(), 0);
        InGameBrowser.category = ctg;
        // The ctg values are found by substring in the raw query; any other value opens the
        // browser with the whole query string.
        if (queryString.contains("ctg=SUPPORT")) {
            InGameBrowser.showCustomerCare();
        } else if (queryString.contains("ctg=BANNED")) {
            InGameBrowser.showCustomerCareWithBANType(1);
        } else {
            InGameBrowser.showInGameBrowserWithUrl(queryString);
        }
    }

    /**
     * Repositions and shows or hides the EditText with the bundle's id, using the keys id, w, h,
     * x, y, show and isPassword. The password key here differs from the "psd" key that
     * createEditView reads. Any exception, such as a layout that is not a RelativeLayout, is
     * printed and the field is left as it was.
     */
    private void updateEditView(Bundle data) {
        int visibility = View.VISIBLE;
        if (isMainLayoutReady()) {
            try {
                int id = data.getInt("id");
                int w = data.getInt("w");
                int h = data.getInt("h");
                int x = data.getInt("x");
                int y = data.getInt("y");
                boolean show = data.getBoolean("show");
                boolean isPsd = data.getBoolean("isPassword");
                activeEditId = id;
                EditText edit = (EditText) mainLayout.findViewById(id);
                if (edit != null) {
                    // The listener is replaced on every call, so each update ends with exactly one
                    // EditorActionHandler on the field.
                    edit.setOnEditorActionListener(new EditorActionHandler(this));
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) edit.getLayoutParams();
                    params.width = w;
                    params.height = h;
                    params.leftMargin = x;
                    params.topMargin = y;
                    edit.requestLayout();
                    editVisible = show;
                    if (!show) {
                        // INVISIBLE keeps the layout slot, unlike GONE.
                        visibility = View.INVISIBLE;
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (show) {
                        if (virtualDpadMode == 1) {
                            // SHOW_FORCED keeps the keyboard open until it is hidden explicitly,
                            // as the hide branch below does.
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                        }
                    } else {
                        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
                    }
                    if (isPsd) {
                        // The transformation method must match the input type, or password text
                        // would be shown in plain form.
                        edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        edit.setTransformationMethod(passwordTransformation);
                    } else {
                        edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER);
                        edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }
                    edit.setVisibility(visibility);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds a new invisible single-line EditText to mainLayout at the given size and margins;
     * updateEditView later makes it visible. Ids should be unique, because the other helpers find
     * fields with findViewById, which returns the first match.
     */
    private void createEditView(Bundle data) {
        if (isMainLayoutReady()) {
            try {
                int w = data.getInt("w");
                int h = data.getInt("h");
                int x = data.getInt("x");
                int y = data.getInt("y");
                int id = data.getInt("id");
                boolean isPsd = data.getBoolean("psd");
                EditText edit = new EditText(this);
                edit.setFocusable(true);
                edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER);
                edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
                edit.setTextSize(11.0f);
                // Default text size is 11. Screens 1024 pixels wide or more get 15, and otherwise
                // a few manufacturer and model substring pairs get their own sizes.
                if (screenWidth >= 1024) {
                    edit.setTextSize(15.0f);
                } else if ((manufacturer.indexOf("samsung") != -1 && model.indexOf("i9000") != -1) || model.indexOf("i9100") != -1 || model.indexOf("i9020") != -1) {
                    edit.setTextSize(8.0f);
                } else if (manufacturer.indexOf("lg") != -1 && model.indexOf("p990") != -1) {
                    edit.setTextSize(8.0f);
                } else if (manufacturer.indexOf("htc") != -1 && model.indexOf("pg58100") != -1) {
                    edit.setTextSize(10.0f);
                } else if (manufacturer.indexOf("asus") != -1 && model.indexOf("transformer prime tf201") != -1) {
                    edit.setTextSize(20.0f);
                }
                edit.setBackgroundColor(Color.WHITE);
                edit.setSingleLine();
                if (isPsd) {
                    edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    edit.setTransformationMethod(passwordTransformation);
                }
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
                params.leftMargin = x;
                params.topMargin = y;
                edit.setId(id);
                edit.setVisibility(View.INVISIBLE);
                edit.setLayoutParams(params);
                edit.setGravity(Gravity.FILL_VERTICAL);
                edit.setPadding(0, 0, 0, 0);
                mainLayout.addView(edit);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setEditText(Bundle data) {
        int id;
        String str;
        if (isMainLayoutReady()) {
            try {
                id = data.getInt("id");
                str = data.getString("msg");
                EditText edit = (EditText) mainLayout.findViewById(id);
                if (edit != null) {
                    // Sets black text before the content, so text set by this helper is always
                    // black.
                    edit.setTextColor(Color.parseColor("#000000"));
                    edit.setText(str);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void removeViewById(int id) {
        if (isMainLayoutReady()) {
            try {
                View v = mainLayout.findViewById(id);
                if (v != null) {
                    mainLayout.removeView(v);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces any existing input filters with one length limit; a maxLength of 0 blocks all
     * typing.
     */
    private void setMaxLength(int id, int maxLength) {
        if (isMainLayoutReady()) {
            try {
                EditText edit = (EditText) mainLayout.findViewById(id);
                if (edit != null) {
                    edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requires both the static layout and that a view with its id is attached to this activity,
     * since the static field can outlive the window it was added to.
     */
    final boolean isMainLayoutReady() {
        return mainLayout != null && findViewById(MAIN_LAYOUT_ID) != null;
    }

    public static native boolean processTouchpadAsPointer(int source, ViewParent theParent, boolean isPointer);

    /**
     * false always unregisters without touching sensorEnabled; true re-applies the saved
     * preference, so a pause and resume restores the earlier state.
     */
    private void setSensorState(boolean status) {
        if (status) {
            registerSensor(sensorEnabled);
        } else {
            registerSensor(false);
        }
    }

    /**
     * Needs sensorManager and accelerometer from onCreate; the new value is applied before it is
     * stored.
     */
    public final void setSensorEnabled(boolean enabled) {
        registerSensor(enabled);
        this.sensorEnabled = enabled;
    }

    /**
     * True only for the device that initDeviceInfo flags as isXperiaPlay, and only while its
     * navigation controls are not hidden.
     */
    public static boolean isGamepadAvailable() {
        Configuration configuration = instance.getResources().getConfiguration();
        // NAVIGATIONHIDDEN_NO means the slide-out controls are open.
        return isXperiaPlay && configuration.navigationHidden == Configuration.NAVIGATIONHIDDEN_NO;
    }

    /**
     * The screen size buckets are ordered constants, so >= LARGE also covers XLARGE. Below API 9
     * the result is always false.
     */
    private static boolean getIsTablet(Context theContext) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && (theContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Classifies a touchpad x position: 0 to 360 gives 1 (left area), 606 to 966 gives 2 (right
     * area), and anything else, such as 400 or a negative value, gives 0.
     */
    private static final int touchpadAreaTouch(float x) {
        if (x >= 0.0f && x <= 360.0f) {
            return 1;
        }
        if (x < 606.0f || x > 966.0f) {
            return 0;
        }
        return 2;
    }

    public static boolean isTouchpadAreaLeftTouched() {
        return isTouchpadAreaLeftTouched;
    }

    public static boolean isTouchpadAreaRightTouched() {
        return isTouchpadAreaRightTouched;
    }

    /**
     * Negative picks are clamped to 0 before being stored and sent.
     */
    public static void launchIGP(int pick) {
        if (pick < 0) {
            pick = 0;
        }
        igpLanguage = pick;
        Intent anIntent = new Intent(instance, IGPFreemiumActivity.class);
        anIntent.putExtra("language", igpLanguage);
        anIntent.putExtra("isPortrait", false);
        instance.startActivity(anIntent);
    }

    public static void launchWelcomeScr(int pick) {
    }

    /**
     * When both flags are set, showCreateAcc wins and goto_page is "createaccount".
     */
    public static void launchGLive_new(String ggiNamePar, String trophiesPar, String usernamePar, String passwordPar, boolean showCreateAcc, boolean showResetPwd) {
        Intent anIntent = new Intent(instance, GLLiveActivity.class);
        anIntent.putExtra("gginame", ggiNamePar);
        anIntent.putExtra("trophies", trophiesPar);
        anIntent.putExtra("username", usernamePar);
        anIntent.putExtra("password", passwordPar);
        if (showCreateAcc) {
            anIntent.putExtra("goto_page", "createaccount");
        } else if (showResetPwd) {
            anIntent.putExtra("goto_page", "resetpassword");
        }
        instance.startActivity(anIntent);
    }

    public static void setGLiveUserInfo(String username, String password) {
        GLLiveActivity.saveUsername(username);
        GLLiveActivity.savePassword(password);
    }

    public static String getGLiveUsername() {
        return GLLiveActivity.getUsername();
    }

    public static String getGLivePassword() {
        return GLLiveActivity.getPassword();
    }

    public static native String GetGameLanguage();

    /**
     * Does nothing until createMainLayout has built mainLayout.
     */
    public static void popupTrophy(int trophyID) {
        if (mainLayout != null) {
            GLLiveActivity.popupTrophy(instance, mainLayout, trophyID, new TrophyCallback());
        }
    }

    public static void popupWelcomeUser() {
        if (mainLayout != null) {
            GLLiveActivity.popupWelcomeUser(instance, mainLayout);
        }
    }

    /**
     * Returns false while adServer is null or if reading the flag throws.
     */
    public static boolean checkFreeCashReady() {
        boolean ret = false;
        try {
            if (adServer != null) {
                ret = adServer.freeCashReady;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Called from onStop; onResume fetches the manager again when needed.
     */
    private static void CleanUp() {
        wifiManager = null;
    }

    public static native void nativeSetMute(boolean mute);

    public static native void nativeInit();

    public static native void nativeSetScreenSize(int width, int height);

    public static native void nativeGetAppVersion(String version);

    private static native void nativeOnKeyUp(int keyCode);

    private static native void nativeOnKeyDown(int keyCode);

    public static native boolean nativeCanRotateScreen();

    public static native int nativeisCurrentEnvGold();

    public static native void nativeSetShowIGM(boolean show);

    /**
     * Prints a Java stack trace without throwing, so execution continues after the call.
     */
    public static void nativeCrashed() {
        new RuntimeException("crashed here (native trace should follow after the Java trace)").printStackTrace();
    }

    private static void showInterstitial() {
        adServer.showInterstitial();
    }

    /**
     * A null or empty appID falls back to this game's own package. If no activity handles the
     * market scheme, the web store URL is opened instead.
     */
    public static void startMarketAppication(String appID) {
        if (appID == null || appID.isEmpty()) {
            appID = "com.solsatra.android.ANMP.GloftHOHM";
        }
        String marketUrl = "market://details?id=" + appID;
        String webUrl = "http://play.google.com/store/apps/details?id=" + appID;
        Intent marketIntent = new Intent("android.intent.action.VIEW", Uri.parse(marketUrl));
        if (instance.getPackageManager().queryIntentActivities(marketIntent, PackageManager.MATCH_DEFAULT_ONLY).size() == 0) {
            marketIntent = new Intent("android.intent.action.VIEW", Uri.parse(webUrl));
        }
        instance.startActivity(marketIntent);
    }

    /**
     * Always unregisters first, so enabling twice does not register the listener twice.
     */
    private void registerSensor(boolean enabled) {
        sensorManager.unregisterListener(sensorListener);
        if (enabled) {
            sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    // Converts a touchpad position into an angle in degrees for the given mode
    public static float calculateSpeed(float posx, float posy, int mode) {
        float result = 0.0f;
        // dy equals posy - 180, so both modes measure from y = 180: mode 2 from x = 786, mode 1
        // from x = 180. For mode 1, (180, 280) gives dy 100 and dx 0, so 90 degrees, and (280,
        // 180) gives dx -100 and dy 0, so 180 degrees. Adding 360 and taking the remainder keeps
        // the result in 0 to 360. Modes other than 1 and 2 return 0.
        if (mode == 2) {
            result = DEFAULT_RIGHT_SPEED;
            double dy = 180.0f - (360.0f - posy);
            double dx = 786.0f - posx;
            try {
                result = (float) (Math.toDegrees(Math.atan2(dy, dx)) + 360.0) % 360.0f;
            } catch (Exception e) {
            }
        } else if (mode == 1) {
            result = DEFAULT_LEFT_SPEED;
            double dy = 180.0f - (360.0f - posy);
            double dx = 180.0f - posx;
            try {
                result = (float) (Math.toDegrees(Math.atan2(dy, dx)) + 360.0) % 360.0f;
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Hands the parent of the GL view's root view to native code with source 0; it needs instance
     * and glView to be set, and any exception is printed.
     */
    public static void setProcessTouchpadAsPointer(boolean flag) {
        try {
            View v = instance.glView.getRootView();
            if (v != null) {
                ViewParent p = v.getParent();
                if (p != null) {
                    processTouchpadAsPointer(0, p, flag);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty Android ID is reported as null so that callers can try another source.
     */
    public static String getAndroidID() {
        String androidId = Settings.Secure.getString(instance.getApplicationContext().getContentResolver(), "android_id");
        if (androidId.length() <= 0) {
            return null;
        }
        return androidId;
    }

    /**
     * Reads /proc/cpuinfo through a cat process in 1024-byte chunks and splits on newlines and
     * colons, so "Serial : 00c0ffee" yields the token after "Serial". The token is returned
     * untrimmed, and a value made only of zeros and spaces is skipped.
     */
    public static String getCPUSerial() {
        try {
            InputStream pis = new ProcessBuilder(new String[]{"/system/bin/cat", "/proc/cpuinfo"}).start().getInputStream();
            byte[] re = new byte[1024];
            while (pis.read(re) != -1) {
                String[] infor = new String(re).split("\\n|:");
                for (int index = 0; index < infor.length; index++) {
                    if (infor[index].trim().equals("Serial") && infor[index + 1] != null && !infor[index + 1].replace("0", "").trim().equals("")) {
                        return infor[index + 1];
                    }
                }
            }
            pis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Any exception, or an empty ID, gives null.
     */
    public static String getIMEI() {
        try {
            String imei = Device.getDeviceId();
            if (imei.length() > 0) {
                return imei;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the fixed all-zero MAC string whenever the address is null, empty or cannot be read,
     * including while wifiManager is unset.
     */
    public static String getMac() {
        try {
            String mac = wifiManager.getConnectionInfo().getMacAddress();
            if (mac == null || mac.length() <= 0) {
                return "00:00:00:00:00:00";
            }
            return mac;
        } catch (Exception e) {
            return "00:00:00:00:00:00";
        }
    }

    /**
     * Looks up the package that contains class s; returns null if that package is not installed.
     */
    public static String getVersionName(Context context, Class s) {
        String versionName;
        try {
            ComponentName componentName = new ComponentName(context, s);
            versionName = context.getPackageManager().getPackageInfo(componentName.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = null;
        }
        return versionName;
    }

    /**
     * Reads the ro.serialno system property through reflection, since SystemProperties is not
     * public API; failures, empty values and "unknown" all give null.
     */
    public static String getSerialNo() {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            String sn = (String) clazz.getMethod("get", String.class).invoke(clazz, new Object[]{"ro.serialno"});
            if (sn.length() <= 0 || "unknown".equals(sn)) {
                return null;
            }
            return sn;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getSerial() {
        String sn = Build.SERIAL;
        if ("unknown".equals(sn)) {
            return null;
        }
        return sn;
    }

    public static String getFirmWare() {
        return Build.VERSION.RELEASE;
    }

    public static String getDevice() {
        return Build.MANUFACTURER + "_" + Build.MODEL;
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * Tries each source in turn until one is non-null: IMEI, Build.SERIAL, the serial property,
     * the CPU serial, the MAC address and then the Android ID.
     */
    public static String getIdentifier() {
        String uid = getIMEI();
        if (uid == null) {
            uid = getSerial();
            if (uid == null) {
                uid = getSerialNo();
            }
            if (uid == null) {
                uid = getCPUSerial();
            }
            if (uid == null) {
                uid = getMac();
            }
            if (uid == null) {
                uid = getAndroidID();
            }
        }
        return uid;
    }

    /**
     * Base64-encodes the IMEI with Base64Coder, or returns null when there is none.
     */
    public static String getCoderImei() {
        String imei = getIMEI();
        if (imei == null) {
            return null;
        }
        return Base64Coder.encodeString(imei);
    }

    private static void SetLowProfile() {
    }

    /**
     * Uses the SDFolder preference from the installer's preference file, or the fixed default game
     * folder otherwise.
     */
    public static String getSDFolder() {
        String rv;
        Log.d("NTD", "java getSDFolder()");
        String appsDir = SUtils.getPreferenceString("SDFolder", GameInstaller.mPreferencesName);
        if (appsDir != "") {
            rv = appsDir;
            Log.d("NTD", "java getSDFolder() result=" + appsDir);
        } else {
            rv = "/sdcard/solsatra/games/" + "GloftHOHM";
            Log.d("NTD", "java getSDFolder() return " + "/sdcard/solsatra/games/" + "GloftHOHM");
        }
        return rv;
    }

    /**
     * True when more than 8 MiB is free on the data partition. For example, 3000 free blocks of
     * 4096 bytes is 12,288,000 bytes, which becomes 11 after dividing by 1048576, so the result is
     * true.
     */
    private static boolean CheckDiskSpace() {
        int freeSpace;
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        if (((int) ((stat.getAvailableBlocks() * blockSize) / 1048576)) > 8) {
            freeSpace = 1;
        } else {
            freeSpace = 0;
        }
        if (freeSpace == 0) {
            return false;
        }
        return true;
    }

    /**
     * Returns 0 when external storage is mounted read-write or read-only, and 1 in every other
     * state.
     */
    private static int hasSDCard() {
        int rv = 0;
        Environment.getExternalStorageDirectory();
        String state = Environment.getExternalStorageState();
        if (!("mounted".equals(state) || "mounted_ro".equals(state))) {
            rv = 1;
        }
        return rv;
    }

    /**
     * requestWindowFeature must come before any content view is added.
     */
    private void setupWindow() {
        // Fullscreen and keep-screen-on are window flags, so they can be set before or after
        // content exists.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Needs instance to be set first, because getVersionName reads the package through it;
     * onCreate assigns instance before calling this.
     */
    private void initDeviceInfo() {
        manufacturer = Build.MANUFACTURER.toLowerCase();
        model = Build.MODEL.toLowerCase();
        product = Build.PRODUCT.toLowerCase();
        appVersionName = getVersionName(instance, getClass());
        if (manufacturer.indexOf("sony ericsson") != -1 && (model.indexOf("r800") != -1 || model.indexOf("so-01d") != -1)) {
            isXperiaPlay = true;
        }
        useAbsoluteAds = isXperiaPlay;
        if (manufacturer.indexOf("sony ericsson") != -1 && model.indexOf("so-01d") != -1) {
            isSonyLegacyModel = true;
        }
        // Raises the target frame rate to 60 only for that model on API 10 or lower.
        if (model.indexOf("nexus s") != -1 && Build.VERSION.SDK_INT <= 10) {
            GLSurfaceView.targetFrameRate = 60;
        }
    }

    public static boolean isNeedGcOnFrame() {
        return false;
    }

    /**
     * Each of these checks is a substring test on the lower-cased model string.
     */
    public static boolean isNeedFixWindowResize() {
        return model.indexOf("p6200") != -1 || model.indexOf("bntv400") != -1 || model.indexOf("p3100") != -1;
    }

    public static boolean isNeedInvertTouchZone() {
        return model.indexOf("droid2") != -1 || model.indexOf("milestone2") != -1 || model.indexOf("motoa953") != -1;
    }

    public static boolean isNeedUsedTouchZone() {
        return isNeedInvertTouchZone() || model.indexOf("mb525") != -1;
    }

    public static Game getActivityContext() {
        return instance;
    }

    /**
     * Returns a manufacturer code from 0 to 9. Two manufacturers are refined by model or product,
     * and sendAppToBackground treats code 5 differently.
     */
    public static int getManufacture() {
        if (manufacturer.indexOf("motorola") != -1) {
            if (isNeedInvertTouchZone()) {
                return 7;
            }
            if (model.indexOf("mb525") != -1) {
                return 8;
            }
            return 1;
        } else if (manufacturer.indexOf("samsung") != -1) {
            return 2;
        } else {
            if (manufacturer.indexOf("htc") != -1) {
                if (model.indexOf("t-mobile g2") != -1 && product.indexOf("htc_vision") != -1) {
                    return 6;
                }
                return 3;
            } else if (manufacturer.indexOf("sony") != -1) {
                return 4;
            } else {
                if (manufacturer.indexOf("sharp") != -1) {
                    return 5;
                }
                if (manufacturer.indexOf("amazon") != -1) {
                    return 9;
                }
                return 0;
            }
        }
    }

    private static void setResourcePath(String path) {
        GL2JNILib.setResourcePath(path);
    }

    /**
     * Stores screenPos in AdServer.requestParam before the banner is shown. With absolute ads,
     * every child is resized and centred in the width right of adOffset, and bottom-aligned:
     * screenWidth 854, adOffset 0 and adWidth 320 give x = 267. A screen exactly 1024 wide is
     * lifted 23 pixels higher.
     */
    private static void showAds(int screenPos) {
        try {
            AdServer.requestParam = screenPos;
            if (useAbsoluteAds) {
                for (int i = 0; i < adLayout.getChildCount(); i++) {
                    View thisView = adLayout.getChildAt(i);
                    AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) thisView.getLayoutParams();
                    layoutParams.width = adWidth;
                    layoutParams.height = adHeight;
                    layoutParams.x = (screenWidth - adOffset - adWidth) / 2 + adOffset;
                    if (screenWidth == 1024) {
                        layoutParams.y = (screenHeight - adHeight) - 23;
                    } else {
                        layoutParams.y = screenHeight - adHeight;
                    }
                    thisView.setLayoutParams(layoutParams);
                }
                adServer.showBanner(adLayout);
            } else {
                adServer.showBanner(mainLayout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void hideAds() {
        try {
            if (useAbsoluteAds) {
                adServer.hideBanner();
            } else {
                adServer.hideBanner();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses AdServer.requestParam to pass the time value to loadFreeCash.
     */
    private static void loadFreeCash(int time) {
        try {
            AdServer.requestParam = time;
            adServer.loadFreeCash();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until adServer reports freeCashReady; a null adServer throws and is caught.
     */
    private static void showFreeCash() {
        try {
            if (adServer.freeCashReady) {
                adServer.showFreeCash();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static float getHeroSpeedTouchpad() {
        return heroSpeedTouchpad;
    }

    public static float getCameraSpeedTouchpad() {
        return cameraSpeedTouchpad;
    }

    /**
     * Moves the whole task to the background without finishing the activity.
     */
    public static void OnBackKeyToMinimize() {
        instance.moveTaskToBack(true);
    }

    /**
     * Deletes filePath and everything under it, and discards the result.
     */
    public static void nativeCheckPath(String filePath) {
        deleteDirectory(filePath);
    }

    public static int deleteDirectory(String filePath) {
        return deleteFiles(new File(filePath)) ? 1 : 0;
    }

    /**
     * Deletes depth-first so that directories are empty before their own delete. The result
     * reflects only the top-level delete, so a missing path gives false.
     */
    public static boolean deleteFiles(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        deleteFiles(files[i]);
                    } else {
                        files[i].delete();
                    }
                }
            }
        }
        return path.delete();
    }

    /**
     * The URL travels through the static pendingUrl, so a second call made before the thread reads
     * it replaces the first.
     */
    private static void SendUrl(String url) {
        pendingUrl = url;
        new Thread(new UrlOpenRunnable()).start();
    }

    public static void ShowVirtualDpad(int mode) {
        virtualDpadMode = mode;
    }

    public static void setOrientation(boolean isAutoRotate) {
        autoOrientation = isAutoRotate;
    }

    /**
     * Manufacturer code 5 is sent home with a HOME intent; every other code uses moveTaskToBack.
     */
    public static void sendAppToBackground() {
        if (getManufacture() == 5) {
            instance.startActivity(new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME"));
        } else {
            instance.moveTaskToBack(true);
        }
    }

    public static void createSplashScreenView() {
    }

    /**
     * Posting to glView runs AdShowRunnable on the UI thread; glView must already exist.
     */
    public static void createAdServerView(String url) {
        adServerUrL = url;
        instance.glView.post(new AdShowRunnable());
    }

    public static void showWelcomeScr(int index) {
        SplashScreenActivity.cacheAndStart(index);
    }

    /**
     * Returns true only when the lock changes state: it is acquired when screenOn is true and the
     * lock is not held, and released when screenOn is false and it is held. Asking for the state
     * it is already in returns false.
     */
    public static boolean keepScreenOn(boolean screenOn) {
        if (screenOn && !wakeLock.isHeld()) {
            if (wakeLock != null) {
                wakeLock.acquire();
            } else {
                return false;
            }
        } else if (screenOn || !wakeLock.isHeld()) {
            return false;
        } else {
            if (wakeLock != null) {
                wakeLock.release();
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * resolveActivity checks that a handler exists before starting; otherwise
     * BrowserUnavailableRunnable runs on the UI thread.
     */
    private void openUrl(String url) {
        if (url != null && url.length() > 0) {
            try {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    instance.startActivity(intent);
                } else {
                    instance.runOnUiThread(new BrowserUnavailableRunnable(this));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static form of openUrl for callers that have no activity reference; it uses instance for
     * every step.
     */
    public static void openBrowser(String url) {
        Game game = instance;
        if (url != null && url.length() > 0) {
            try {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                if (intent.resolveActivity(game.getPackageManager()) != null) {
                    instance.startActivity(intent);
                } else {
                    instance.runOnUiThread(new BrowserUnavailableRunnable(game));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Request code 100 is what onActivityResult checks to clear installerPending or finish.
     * Returns false when the installer has already started or cannot be launched.
     */
    private boolean startInstaller() {
        if (GameInstaller.sbStarted) {
            return false;
        }
        try {
            Intent i = new Intent();
            i.setClassName(getPackageName(), getPackageName() + ".installer.GameInstaller");
            startActivityForResult(i, 100);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Request code 200 starts the video activity. videoPending records whether it was launched,
     * and a finished video returns false at once.
     */
    private boolean startVideo() {
        String thisClassPackage = getPackageName();
        String videoClassPath = thisClassPackage + ".MyVideoView";
        if (MyVideoView.isVideoCompleted() != 0) {
            videoPending = false;
            return false;
        }
        try {
            Intent i = new Intent();
            i.setClassName(thisClassPackage, videoClassPath);
            startActivityForResult(i, 200);
            videoPending = true;
            return true;
        } catch (Exception e) {
            videoPending = false;
            return false;
        }
    }

    /**
     * The steps rely on order: instance must be set before initDeviceInfo, and setupWindow must
     * run before any content view is added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            for (Signature signature : getPackageManager().getPackageInfo("com.solsatra.android.GAND.GloftHOHP", 64).signatures) {
                MessageDigest.getInstance("SHA").update(signature.toByteArray());
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }
        // A MAIN launch into a task that already has a root activity is finished at once, so the
        // running game task comes back to the front instead of a second copy.
        if (!isTaskRoot()) {
            String action = getIntent().getAction();
            if (action != null && action.equals("android.intent.action.MAIN")) {
                finish();
                return;
            }
        }
        isTablet = getIsTablet(this);
        showVideoOnLaunch = true;
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        try {
            // getSource does not exist on old platforms; calling it there throws a LinkageError,
            // which records that the touchpad path in onTouchEvent cannot be used.
            MotionEvent.obtain(1L, 1L, 0, 0.0f, 0.0f, 0).getSource();
            sourceApiAvailable = true;
        } catch (LinkageError e) {
            sourceApiAvailable = false;
        }
        instance = this;
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        initDeviceInfo();
        setupWindow();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The lock is taken and released only through keepScreenOn.
        wakeLock = ((PowerManager) instance.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "Game");
        // initialOrientation is static, so landscape is forced only by the first activity created
        // in the process.
        if (initialOrientation == -1) {
            initialOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            setRequestedOrientation(initialOrientation);
        }
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorListener = new AccelerometerListener(this);
        // These system broadcasts go to systemReceiver until onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.BATTERY_LOW");
        filter.addAction("android.intent.action.BATTERY_OKAY");
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.intent.action.HEADSET_PLUG");
        registerReceiver(systemReceiver, filter);
        receiverRegistered = true;
        SUtils.setContext(this);
        instance = this;
        appContext = this;
        if (SUtils.getContext() == null) {
            SUtils.setContext(this);
        }
        Tracking.init();
        String sdFolder = "/sdcard/solsatra/games/GloftHOHM" + "/";
        String obbFolder = Environment.getExternalStorageDirectory() + "/Android/obb/com.solsatra.android.ANMP.GloftHOHM";
        // The QA settings file is checked in the game folder first and then in the OBB folder; if
        // either sets INSTALL_REFERRER_TEST, a referrer broadcast is sent.
        boolean referrerTest = SUtils.getOverriddenSettingBoolean(sdFolder + "qaTestingConfigs.txt", "INSTALL_REFERRER_TEST");
        if (!referrerTest) {
            referrerTest = SUtils.getOverriddenSettingBoolean(obbFolder + "/qaTestingConfigs.txt", "INSTALL_REFERRER_TEST");
        }
        if (referrerTest) {
            IReferrerReceiver.sendBroadcastIntent(this);
        }
        SetStateMusicActive();
    }

    /**
     * The receiver is unregistered before super.onDestroy. The process is killed only when this
     * activity is the task root.
     */
    @Override
    protected void onDestroy() {
        if (receiverRegistered) {
            unregisterReceiver(systemReceiver);
            receiverRegistered = false;
        }
        super.onDestroy();
        if (isTaskRoot()) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
    }

    /**
     * The listed request codes go to gameApiLib. Exceptions from it, including a null gameApiLib
     * before onResume has created it, are swallowed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == 9001) {
                gameApiLib.onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == 1001) {
                gameApiLib.onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == 1002) {
                gameApiLib.onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == 1004) {
                gameApiLib.onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == 1005) {
                gameApiLib.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
        }
        // This request code is passed to facebookLib only when the result is RESULT_OK.
        if (requestCode == 64206 && resultCode == RESULT_OK) {
            facebookLib.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 1) {
            renrenLib.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode != 100) {
            return;
        }
        // Installer result 1 clears installerPending so the next onStart and onResume carry on;
        // result 2 closes the game.
        if (resultCode == 1) {
            installerPending = false;
        } else if (resultCode == 2) {
            finish();
        }
    }

    /**
     * On API 9 and above, reads the system auto-rotate setting. If it is off, the stored
     * requestedOrientation is applied. If the setting is missing, the value stays 0, so
     * autoOrientation still ends up false.
     */
    public final void updateOrientation() {
        if (Build.VERSION.SDK_INT > 8) {
            int curOrientationInt = 0;
            try {
                curOrientationInt = Settings.System.getInt(getContentResolver(), "accelerometer_rotation");
            } catch (Settings.SettingNotFoundException e) {
                autoOrientation = true;
            }
            if (curOrientationInt != 1) {
                autoOrientation = false;
                setRequestedOrientation(requestedOrientation);
                return;
            }
            autoOrientation = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalyticsTracker.activityStart(this);
        GoogleAnalyticsTracker.Init(getApplicationContext());
        // When the installer is pending and starts, the rest is skipped; it runs on a later
        // onStart after the installer clears installerPending.
        if (!installerPending || !startInstaller()) {
            // 1280x720 is used if the display query throws. The swap makes width the larger side,
            // so a 720x1280 display is reported as 1280x720; finally makes sure native code always
            // receives a size.
            int w = 1280;
            int h = 720;
            try {
                Display display = getWindowManager().getDefaultDisplay();
                w = display.getWidth();
                h = display.getHeight();
                if (w < h) {
                    int tmp = h;
                    h = w;
                    w = tmp;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                nativeSetScreenSize(w, h);
            }
            if (!isGlInitialized) {
                GL2JNILib.init();
                PortingJNIv3.Init(instance);
                isGlInitialized = true;
            }
            if (!isDevInfoInitialized) {
                Device.init();
                isDevInfoInitialized = true;
            }
            if (!isSUtilsInitialized) {
                SUtils.init();
                isSUtilsInitialized = true;
            }
            // InAppBilling and DataSharing are set up on every onStart, unlike the flag-guarded
            // steps above.
            InAppBilling.init(this);
            DataSharing.doNativeInit();
            if (!isClientLaunched) {
                if (!isClientLaunched) {
                    Tracking.onLaunchGame(3);
                }
                isClientLaunched = true;
            }
            // Indexes messageIds and buttonIds, which have 10 entries. An unknown locale (-1) or
            // a code without an entry (10 to 14 from GetPhoneLanguage) falls back to 0.
            languageIndex = (GetPhoneLanguage() == -1 || GetPhoneLanguage() >= messageIds.length) ? 0 : GetPhoneLanguage();
            boolean diskSpaceEnough = CheckDiskSpace();
            if (!diskSpaceEnough) {
                // With low disk space a dialog is shown, and the intro video is not started on
                // this pass.
                new AlertDialog.Builder(instance).setMessage(messageIds[instance.languageIndex]).setPositiveButton(buttonIds[instance.languageIndex], new AlertOkListener(this)).create().show();
            } else if (showVideoOnLaunch) {
                showVideoOnLaunch = false;
                startVideo();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateOrientation();
        // The native calls run only when nativeReady is true.
        if (wasPaused || firstLaunch) {
            if (instance.nativeReady) {
                nativeSetMute(false);
                nativeSetShowIGM(true);
            }
            this.videoPending = false;
        }
        if (!installerPending) {
            if (instance.nativeReady) {
                // The four social library objects are created once per process, and only when
                // native code is ready and mainLayout exists; later resumes only forward onResume
                // to gameApiLib.
                if (!platformInitialized && mainLayout != null) {
                    platform = new PlatformAndroid(this);
                    PlatformAndroid.nativeInit();
                    facebookLib = new FacebookAndroidGLSocialLib(this, this);
                    FacebookAndroidGLSocialLib.nativeInit();
                    renrenLib = new RenrenAndroidGLSocialLib(this);
                    RenrenAndroidGLSocialLib.nativeInit();
                    gameApiLib = new GameAPIAndroidGLSocialLib(this, mainLayout);
                    GameAPIAndroidGLSocialLib.nativeInit();
                    platformInitialized = true;
                } else if (gameApiLib != null) {
                    gameApiLib.onResume();
                }
            }
            if (showVideoOnLaunch) {
                showVideoOnLaunch = false;
                // If the video activity starts, this onResume stops here; it runs again when the
                // video returns and then resumes the GL view.
                if (startVideo()) {
                    return;
                }
            }
            if (!simplifiedInitialized) {
                SimplifiedAndroidUtils.Init(this);
                simplifiedInitialized = true;
            }
            if (this.glView != null) {
                setSensorState(true);
                this.glView.onResumeView();
            }
            if (graphicsMode != 2) {
                if (wifiManager == null) {
                    wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                }
                System.gc();
            }
        }
    }

    @Override
    protected void onPause() {
        // The keyboard is hidden before super.onPause. It dereferences mainLayout, which exists
        // whenever an edit field has been shown.
        if (editVisible) {
            editVisible = false;
            InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            EditText txt = (EditText) mainLayout.findViewById(activeEditId);
            if (txt != null) {
                imm.hideSoftInputFromWindow(txt.getWindowToken(), 0);
            }
        }
        super.onPause();
        wasPaused = false;
        // A volume key press recorded by onKeyDown is turned into a native mute here.
        if (volumeKeyPressed && instance.nativeReady) {
            nativeSetMute(true);
        }
        // Pausing the GL view and unregistering the sensor saves work in the background;
        // setSensorState(false) keeps sensorEnabled for the next resume.
        if (this.glView != null) {
            this.glView.onPauseView();
            setSensorState(false);
        }
        if (instance.nativeReady) {
            nativeSetShowIGM(false);
        }
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // Menu and camera long presses are left to the system; every other long press is consumed.
        if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_CAMERA) {
            return false;
        }
        return true;
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false stops the search UI from opening over the game.
        return false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        CleanUp();
        super.onStop();
        GoogleAnalyticsTracker.activityStop(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs GL setup here only if onStart has not done it yet and native code is ready.
        if (!isGlInitialized && this.nativeReady) {
            GL2JNILib.init();
            isGlInitialized = true;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Volume and camera keys go to the system.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_CAMERA) {
            return false;
        }
        // Other devices, or any device while the splash screen shows, pass the key code unchanged.
        // On the devices flagged as isXperiaPlay, BACK with a model-specific scan code (304 on
        // isSonyLegacyModel, 305 otherwise) is sent as 1004.
        if (!isXperiaPlay || SplashScreenActivity.isShowing) {
            nativeOnKeyUp(keyCode);
        } else if (isSonyLegacyModel) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getScanCode() == 304) {
                nativeOnKeyUp(1004);
            } else {
                nativeOnKeyUp(keyCode);
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getScanCode() == 305) {
            nativeOnKeyUp(1004);
        } else {
            nativeOnKeyUp(keyCode);
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false lets the system change the volume. If native code is ready and
        // firstLaunch is false, the game mutes at once and clears the pending flag.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (!videoPending) {
                volumeKeyPressed = true;
            }
            if (instance.nativeReady && !firstLaunch) {
                volumeKeyPressed = false;
                nativeSetMute(true);
            }
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_CAMERA) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) {
            // startTracking is needed for onKeyLongPress to be called for these keys.
            event.startTracking();
        }
        // The same scan code mapping as onKeyUp, so a remapped BACK has matching down and up
        // codes.
        if (isXperiaPlay) {
            if (isSonyLegacyModel) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getScanCode() == 304) {
                    nativeOnKeyDown(1004);
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getScanCode() == 305) {
                nativeOnKeyDown(1004);
                return true;
            }
        }
        nativeOnKeyDown(keyCode);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        int action = me.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
        int pointers = me.getPointerCount();
        // The pointer index is packed into the action value; masking and shifting gives which
        // pointer went down or up.
        int actionPointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        long eventTime = me.getEventTime();
        if (sourceApiAvailable) {
            if (InputDevice.SOURCE_TOUCHPAD == me.getSource()) {
                int i;
                switch (actionCode) {
                    // On down events the area flags are set and kept. Up events clear both flags
                    // after the switch, while move returns early.
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        if (touchpadAreaTouch(me.getX()) == 1) {
                            isTouchpadAreaLeftTouched = true;
                        } else if (touchpadAreaTouch(me.getX()) == 2) {
                            isTouchpadAreaRightTouched = true;
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Every pointer is checked. A pointer in the left area updates the hero
                        // angle, one in the right area updates the camera angle, and pointers
                        // elsewhere are ignored.
                        for (i = 0; i < pointers; i++) {
                            if (touchpadAreaTouch(me.getX(i)) == 1) {
                                isTouchpadAreaLeftTouched = true;
                                heroSpeedTouchpad = calculateSpeed(me.getX(i), me.getY(i), 1);
                            } else if (touchpadAreaTouch(me.getX(i)) == 2) {
                                isTouchpadAreaRightTouched = true;
                                cameraSpeedTouchpad = calculateSpeed(me.getX(i), me.getY(i), 2);
                            }
                        }
                        return true;
                    default:
                        return true;
                }
                isTouchpadAreaLeftTouched = false;
                isTouchpadAreaRightTouched = false;
                return true;
            }
            // Non-touchpad events, and all events on platforms without getSource, go to the GL
            // view's touch handler.
            GL2JNIView.screenTouch(me, action, actionCode, pointers, actionPointerIndex, 0);
            return true;
        }
        GL2JNIView.screenTouch(me, action, actionCode, pointers, actionPointerIndex, 0);
        return true;
    }

    public native void splashScreenFuncNative(String param);

    public final void notifySplash(String param) {
        splashScreenFuncNative(param);
    }

    /**
     * A repeat call detaches the existing layout from its parent and adds it again, which places
     * it above the other content; that parent must not be null.
     */
    public final void createMainLayout() {
        if (mainLayout == null) {
            try {
                mainLayout = new RelativeLayout(instance);
                mainLayout.setId(MAIN_LAYOUT_ID);
                addContentView(mainLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ((ViewGroup) mainLayout.getParent()).removeView(mainLayout);
            addContentView(mainLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Only builds or re-adds adLayout when useAbsoluteAds is true; it is placed at the origin with
     * wrap-content size.
     */
    public final void createAdLayout() {
        if (useAbsoluteAds) {
            if (adLayout == null) {
                try {
                    adLayout = new AdAbsoluteLayout(this, instance);
                    adLayout.setId(ABSOLUTE_LAYOUT_ID);
                    AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);
                    addContentView(adLayout, layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ((ViewGroup) adLayout.getParent()).removeView(adLayout);
                AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);
                addContentView(adLayout, layoutParams);
            }
        }
    }

    /**
     * Finishes instead of the default back handling; onDestroy then kills the process if this was
     * the task root.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
