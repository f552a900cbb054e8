/*
 * Hosts the game in one activity that passes Android lifecycle events, keys, gamepad axes, touches
 * and system broadcasts to native game code, and offers many static helpers that reach the
 * activity through the shared static instance. onCreate records device data and sets up the
 * window, wake lock, orientation smoother and broadcast receiver. onStart either launches an
 * installer activity with request code 100 or reports the screen size and runs one-time
 * initializers. onResume and onPause toggle mute, the in-game menu, the GL view and location
 * listening. Native-driven text fields are built on the main thread through messageHandler inside
 * overlayLayout.
 */
package com.solsatra.android.ANMP.GloftHOHM;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.opengl.GLES10;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsatra.android.ANMP.GloftHOHM.GLUtils.Device;
import com.solsatra.android.ANMP.GloftHOHM.GLUtils.LowProfileListener;
import com.solsatra.android.ANMP.GloftHOHM.GLUtils.SUtils;
import com.solsatra.android.ANMP.GloftHOHM.GLUtils.Tracking;
import com.solsatra.android.ANMP.GloftHOHM.GLUtils.controller.StandardHIDController;
import com.solsatra.android.ANMP.GloftHOHM.GLiveHTML.GLLiveActivity;
import com.solsatra.android.ANMP.GloftHOHM.PackageUtils.JNIBridge;
import com.solsatra.android.ANMP.GloftHOHM.PackageUtils.LocationPlugin;
import com.solsatra.android.ANMP.GloftHOHM.PackageUtils.lifecycle.PluginLifecycle;
import com.solsatra.android.ANMP.GloftHOHM.PushNotification.SimplifiedAndroidUtils;
import com.solsatra.android.ANMP.GloftHOHM.iab.InAppBilling;
import com.solsatra.android.ANMP.GloftHOHM.installer.GameInstaller;
import com.solsatra.android.ANMP.GloftHOHM.installer.IReferrerReceiver;
import com.solsatra.android.ANMP.GloftHOHM.utils.GoogleAnalyticsTracker;
import com.solsatra.glotv3.PortingJNIv3;
import com.solsatra.igp.IGPFreemiumActivity;
import com.solsatra.ingamebrowser.InGameBrowser;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Vector;

public class MainActivity extends Activity {

    /**
     * Set in initDeviceInfo from manufacturer and model substrings; together with xperiaSo01d it
     * decides which back-key scan code onKeyDown and onKeyUp send to native as code 1004.
     */
    static public boolean xperiaPlay=false;
    static public boolean xperiaSo01d=false;
    /**
     * onCreate sets this to true each time, and the first of onStart or onResume to reach its
     * intro-video step clears it, so the video is tried at most once per activity creation.
     */
    static public boolean firstLaunch=true;
    static public boolean accelerometerRotation=true;
    static public boolean gameResumeFromAds=false;
    /**
     * Read by GetScreenWidth, GetScreenHeight and the inch helpers; nothing in this class writes
     * them, so they read 0 unless assigned through their public access.
     */
    static public int screenWidth=0,screenHeight=0;
    static public float screenXdpi=0, screenYdpi=0;
    /**
     * -1 means no orientation has been requested yet; onCreate then picks landscape once, and
     * because the field is static, a re-created activity in the same process skips that request.
     */
    static public int requestedOrientation=-1;
    static public int lastOrientation=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    public static RelativeLayout overlayLayout;
    static int screenMode= 0;
    static boolean tabletFlag= false;
    static int displayRotation=-1;
    /**
     * Bit set filled by GetPhoneInfo from GL extension strings; 1, 2, 4 and 8 each mark one
     * compressed texture extension, so a device reporting the first and the last gets 9.
     */
    static public int textureFormatFlags= 0;
    static public String manufacturer="";
    static public String model="";
    static public String cpuName="";
    static public float cpuBogoMips=0.0f;
    static public float cpuFrequency=0.0f;
    static public String gpuName="";
    static public String firmwareVersion="";
    static public int unusedCounter=0;
    /**
     * Stays true until the installer activity returns result 1 in onActivityResult; while true,
     * onStart tries to launch the installer, and onResume stops before its first-launch and GL
     * steps unless plugins are active.
     */
    private static boolean installerPending=true;
    /**
     * True while a native-driven EditText is shown; dispatchKeyEvent then turns the gamepad back
     * button into a system back press, and onPause hides the soft keyboard for the field
     * activeEditId.
     */
    private static boolean editActive=false;
    private static int activeEditId=-1;
    /**
     * Connectivity code returned by IsInternetAvaliable: 2 when only mobile is connected, 1 for
     * wifi (also when both are up, because wifi is checked last), 0 for none. It holds 1 until the
     * first connectivity broadcast arrives.
     */
    private static int networkState=1;
	/**
	 * Written by SetStateMusicActive and consumed once by GetStateMusicActive.
	 */
	private static boolean musicActive=false;
    /**
     * Decided once in onCreate by probing MotionEvent.getSource; onTouchEvent handles touchpad
     * events separately only when it is true.
     */
    static public boolean hasGamepadSupport;
    public static int displayHeight = 0, displayWidth = 0;
    /**
     * Set on a volume key press while no child activity is pending; onPause then mutes the game,
     * and the screen-off broadcast skips its own mute.
     */
    public static boolean volumeKeyDown=false;
    public static boolean keepMuted=false;
    public static boolean screenUnlocked=false;
    public static boolean audioEnabled=true;
    static public float memoryMb=0.0f;

    private static PasswordTransformationMethod passwordTransformation = new PasswordTransformationMethod();
    private static ActivityState activityState = new ActivityState();

    private OrientationEventListener orientationListener;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private boolean focusFlag;

    InputDevice currentInputDevice;
    Vector<InputDevice> inputDevices=new Vector<InputDevice>();
    GL2JNIView glView;
    RelativeLayout rootLayout;
    public static boolean isLargeScreen=false;

    private static boolean firstLaunchFlag=false;
    static public int launchLanguage=0;
    private static boolean serviceStarted=false;
    private static boolean unusedStaticFlag=false;

    /**
     * Created only by initGameSystems; onResume, onPause and onActivityResult call it whenever
     * pluginActive is true, so pluginActive must not be set before initGameSystems has run.
     */
    private PluginLifecycle pluginHost =null;
    public boolean pluginActive =false;
    private int pendingRotation=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    boolean glInitialized=false;
    String gameTag="glf";
    public boolean gameStarted=false;
    boolean receiverRegistered=false;
    /**
     * True while the intro video activity is running; during that time a volume key press does not
     * set volumeKeyDown, and onResume clears the flag once the screen is unlocked or audio is on.
     */
    boolean activityPending=false;
    private boolean unusedFlag=false;
    private boolean unusedFlagSecond=false;
    /**
     * Set by ShowVirtualDpad; updateEditView forces the soft keyboard open only when it equals 1.
     */
    private static int virtualDpadMode=1;
    /**
     * Last orientation requested by OrientationSmoother; -1 means none yet, so the first landscape
     * or reverse-landscape result always differs from it and gets applied.
     */
    private int lastRequestedOrientation=-1;
    /**
     * Shared index into languageLabels and buttonLabels, computed in onStart from
     * GetPhoneLanguage.
     */
    private int languageIndex=0;

    /**
     * Dialog messages for the low-disk dialog, one per language code 0 to 9; the order must stay
     * parallel with buttonLabels and with the codes GetPhoneLanguage returns.
     */
    private int[] languageLabels = {R.string.msg_label_en,
            R.string.msg_label_fr,
            R.string.msg_label_de,
            R.string.msg_label_it,
            R.string.msg_label_sp,
            R.string.msg_label_br,
            R.string.msg_label_jp,
            R.string.msg_label_kr,
            R.string.msg_label_cn,
            R.string.msg_label_ru};
    private int[] buttonLabels = {R.string.msg_btn_en,
            R.string.msg_btn_fr,
            R.string.msg_btn_de,
            R.string.msg_btn_it,
            R.string.msg_btn_sp,
            R.string.msg_btn_br,
            R.string.msg_btn_jp,
            R.string.msg_btn_kr,
            R.string.msg_btn_cn,
            R.string.msg_btn_ru};

    static public boolean userInteracted=false;
    public static boolean touchpadLeftTouched=false;
    public static boolean touchpadRightTouched=false;
    /**
     * Touchpad angles in degrees, polled by native through the getters below; the starting values
     * lie outside the 0 to 360 range of atan2 results and equal the fallbacks calculateSpeed keeps
     * when its math throws.
     */
    public static float cameraSpeedTouchpad=1000.5f;
    public static float heroSpeedTouchpad=-1000.0f;

    /**
     * Holds the last URL passed to SendUrl.
     */
    public static String pendingUrl = "";
	
	/**
	 * Sends a GET on a new thread and discards the answer; reading the response code is what
	 * drives the request to completion, and any failure, including the 2 second connect timeout,
	 * is silently dropped.
	 */
	public static void SendUrl(final String url) {
		pendingUrl = url;
		Thread t = new Thread(new Runnable() {
	        @Override
	        public void run() {
	        	try{
	        		String urlString = url;
		    		URL url = new URL(urlString);
		    		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		    		conn.setRequestMethod("GET");
		    		conn.setConnectTimeout(2000);
		    		conn.setRequestProperty("Connection", "close");
					conn.getResponseCode();
	        	}
	        	catch(Exception e){}
	        }
		});  
		t.start();
	}

    /**
     * Takes one sample of AudioManager.isMusicActive; it uses instance, so it works only after
     * onCreate has assigned it.
     */
    public static void SetStateMusicActive()
    {
        musicActive=false;
        AudioManager am = (AudioManager) instance.getSystemService(Context.AUDIO_SERVICE);
        musicActive=am.isMusicActive();
    }
	
	/**
	 * Read-and-clear: it returns true at most once per sample, so a second call without a new
	 * SetStateMusicActive returns false.
	 */
	public static boolean GetStateMusicActive(){
		if(musicActive){
			musicActive=false;
            return true;
		}
        else
			return false;
	}
    public static void SetIsFirstLaunch()
    {
        firstLaunchFlag=true;
    }
    /**
     * Free space on the data partition in whole megabytes: available blocks times block size,
     * divided by 1048576 in long arithmetic before widening to float, so 15.9 MB reports as 15.0.
     */
    public static float CheckDiskSpaceMB()
    {
    	File DiskSpace = Environment.getDataDirectory();
        StatFs stat = new StatFs(DiskSpace.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return (availableBlocks * blockSize) / (1024*1024);
    }

    /**
     * Used by onStart, and the result must be strictly above 8, so exactly 8 MB free counts as too
     * little and shows the exit dialog.
     */
    private boolean hasEnoughDisk()
    {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return (int) ((long) stat.getAvailableBlocks() * stat.getBlockSize() / (1024*1024)) > 8;
    }
	
    /**
     * Normalizes one joystick axis: readings inside the device's flat zone become 0, and any other
     * reading is its magnitude divided by the range minimum for negative input or the maximum
     * otherwise. With min -1, max 1 and flat 0.1, input 0.05 gives 0, -0.5 gives 0.5 / -1 = -0.5,
     * and 0.8 gives 0.8.
     */
    public static float ProcessAxis(InputDevice.MotionRange range, final float rawValue)
    {
        final float flat = range.getFlat();
        final float absRawValue = Math.abs(rawValue);

        if (absRawValue <= flat) {
            return 0.0f;
        }
        return (absRawValue / (rawValue < 0 ? range.getMin() : range.getMax()));
    }

	public static void PrintDebug(String str)
	{
	}

    // implement the native methods
    static public native void nativeInit();
    public static native boolean nativeCanRotateScreen();
    public static native void nativeGetAppVersion(String pString);
    public static native void nativeSetScreenSize(int width, int height);
    public static native void nativeSetMute(boolean mute);
    public static native void nativeSetShowIGM(boolean show);
    public static native boolean processTouchpadAsPointer(int processing,ViewParent viewParent,boolean syntheticMode);
    private static native void nativeOnKeyDown(int keyCode);
    private static native void nativeOnKeyUp(int keyCode);
    public static native int nativeisCurrentEnvGold();
    public static native String GetUserAccount();
    public static native String GetGameLanguage();
    public static native void glvcSetHeadphoneState(int connected);

    /**
     * Created in onCreate with flags that keep the screen bright; keepScreenOn acquires and
     * releases it.
     */
    static PowerManager.WakeLock wakeLock;
    static TelephonyManager telephonyManager;

    /**
     * Set in onCreate and cleared by Exit; nearly every static helper dereferences it, so none of
     * them may run before onCreate.
     */
    public static MainActivity instance;
    static public String manufacturerLower="";
    static public String modelLower = "";
    static public String productLower = "";
    static public String versionNameCurrent = "";
    /**
     * Fixed version string, separate from versionNameCurrent, which initDeviceInfo reads from the
     * package manager.
     */
    public static String versionName = "3.6.4a";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try {
            String package_name = "com.solsatra.android.GAND.GloftHOHP";
            PackageManager pm = this.getPackageManager();
            for (Signature signature : pm.getPackageInfo(package_name, PackageManager.GET_SIGNATURES).signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
            }
        } catch (PackageManager.NameNotFoundException e2) {
        } catch (NoSuchAlgorithmException e3) {
        }

        // finish a duplicate launcher instance that is not the task root
        if (!isTaskRoot()) {
            final Intent intent = this.getIntent();
            final String intentAction = intent.getAction();
            if (intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        InGameBrowser.SetBaseUrl("https://ingameads.example");
        // Large means a screen layout size of at least SCREENLAYOUT_SIZE_LARGE, on API 9 or newer.
        isLargeScreen = isLargeScreen(this);
        firstLaunch=true;
        Display display = this.getWindowManager().getDefaultDisplay();
        displayWidth = display.getWidth();
        displayHeight = display.getHeight();
        // check is support gamepad
        try {
            // getSource exists only from API 9; on older platforms the call fails to link, and the
            // LinkageError branch turns gamepad support off. The event is a throwaway used only
            // for the probe.
            MotionEvent.obtain(1L, 1L, 0, 0.0f, 0.0f, 0).getSource();
            hasGamepadSupport = true;
        } catch (LinkageError e4) {
            hasGamepadSupport = false;
        }

        // instance must be set before initDeviceInfo, which passes it to getVersionName.
        instance=this;
        telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        initDeviceInfo();
        // setupWindow must run before any content view exists, because requestWindowFeature is
        // refused once content has been added.
        setupWindow();
        // Hardware volume keys then adjust the music stream while this activity has focus.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        PowerManager pm = (PowerManager)instance.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | 
                PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "MainActivity");
        // Set first orientation 
        if (requestedOrientation == -1) {
            //by default landscape
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            //just for initialization
            lastOrientation = requestedOrientation;
            setRequestedOrientation(requestedOrientation);
        }
        sensorManager = (SensorManager)getSystemService(
                Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // OrientationSmoother enables itself in its constructor, so orientation callbacks start as
        // soon as it is built.
        orientationListener = new OrientationSmoother(this);

        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_BATTERY_LOW);
        screenFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        screenFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        screenFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        // The receiver stays registered until onDestroy; receiverRegistered tells onDestroy to
        // unregister it, since unregistering a receiver that is not registered throws.
        registerReceiver(screenReceiver, screenFilter);
        receiverRegistered=true;

        SUtils.setActivity(this);

        //init Tracking
        instance=this;
        appContext=this;
        if(SUtils.getApplicationContext()==null){
            SUtils.setActivity(this);
        }
        Tracking.init();

        // The INSTALL_REFERRER_TEST flag is looked up first in the config file under the game's
        // sdcard folder, then in the one under the package's OBB folder; if either sets it, a
        // referrer broadcast intent is sent.
        String loadingFolder = "/sdcard/solsatra/games/GloftHOHM" + "/";
        String storageType = Environment.getExternalStorageDirectory() + "/Android/obb/com.solsatra.android.ANMP.GloftHOHM";
        boolean isUsedInstallReferrerFromLoadingFolder = SUtils.getOverriddenSettingBoolean(loadingFolder + "qaTestingConfigs.txt", "INSTALL_REFERRER_TEST");
        if(!isUsedInstallReferrerFromLoadingFolder){
            isUsedInstallReferrerFromLoadingFolder = SUtils.getOverriddenSettingBoolean(storageType + "/qaTestingConfigs.txt", "INSTALL_REFERRER_TEST");
        }
        if (isUsedInstallReferrerFromLoadingFolder ) {
            IReferrerReceiver.sendBroadcastIntent(this);
        }

        SetStateMusicActive();
        firstLaunchFlag=false;

        // Fills displayMetrics; its dpi values become the divisors of GetScreenWidthInInch and
        // GetScreenHeightInInch.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenXdpi = displayMetrics.xdpi;
        screenYdpi = displayMetrics.ydpi;
    }

    /**
     * The lowercased build strings computed here are what every later model and manufacturer check
     * compares against.
     */
    void initDeviceInfo()
    {
        manufacturerLower=Build.MANUFACTURER.toLowerCase();
        modelLower=Build.MODEL.toLowerCase();
        productLower=Build.PRODUCT.toLowerCase();
        versionNameCurrent = getVersionName(instance, this.getClass());

        // Either model substring under that manufacturer marks the device; the second substring
        // also sets xperiaSo01d, which changes the remapped back scan code from 305 to 304.
        if(manufacturerLower.indexOf("sony ericsson")!=-1 && (modelLower.indexOf("r800")!=-1 || modelLower.indexOf("so-01d")!=-1))
            xperiaPlay=true;

        useAbsoluteAds=xperiaPlay;
        if(manufacturerLower.indexOf("sony ericsson")!=-1 && modelLower.indexOf("so-01d")!=-1){
            xperiaSo01d=true;
        }

        //fix for nexus s on android 2.3 and lower
        if(modelLower.indexOf("nexus s")!=-1 && Build.VERSION.SDK_INT<=10)   GLSurfaceView.targetFrameRate=60;
    }

    private static boolean useAbsoluteAds=false;
    private static boolean deviceInitialized=false;
    private static boolean suInitialized=false;
    private static boolean appDetectionInitialized=false;
    private static boolean trackingLaunched=false;

    /**
     * glGetString needs a current GL context, so this must run on the GL thread; if no extension
     * string comes back, the first indexOf throws and the catch leaves textureFormatFlags
     * unchanged.
     */
    public static void GetPhoneInfo()
    {
        try {
            String gl_extension= GLES10.glGetString(GLES10.GL_EXTENSIONS);
            // Bits accumulate with |=, so repeated calls never clear a bit set earlier.
            if (gl_extension.indexOf("GL_IMG_texture_compression_pvrtc" , 0 )>= 0) textureFormatFlags |= 1;
            if (gl_extension.indexOf("GL_AMD_compressed_ATC_texture" , 0 )>= 0) textureFormatFlags |= 2;
            if (gl_extension.indexOf("GL_EXT_texture_compression_dxt1" , 0 )>= 0) textureFormatFlags |= 4;
            if (gl_extension.indexOf("GL_OES_compressed_ETC1_RGB8_texture" , 0 )>= 0) textureFormatFlags |= 8;
        } catch (Exception e) {
        }
        manufacturer = android.os.Build.MANUFACTURER;
        model = android.os.Build.MODEL;
        // Spaces become underscores, so "ab cd" is reported as "ab_cd".
        model = model.replace(' ', '_');
        gpuName = GLES10.glGetString(GLES10.GL_RENDERER);
        try {
            File file = new File("/proc/cpuinfo");
            FileReader procCpuInfoStream = new FileReader(file);
            LineNumberReader in = new LineNumberReader(procCpuInfoStream);
            String line = null;
            // Each line that starts with "Processor" or "BogoMIPS" overwrites the stored value, so
            // on multi-core listings the last matching line wins; the text after the first colon
            // is trimmed.
            while((line = in.readLine()) != null) {
                if(line.indexOf("Processor") == 0) {
                    cpuName = line.substring(line.indexOf(":") + 1).trim();
                } else if(line.indexOf("BogoMIPS") == 0) {
                    cpuBogoMips = Float.valueOf(line.substring(line.indexOf(":") + 1).trim());
                }
            }
            in.close();
            procCpuInfoStream.close();
        } catch(IOException e) { };
        
        try {
            File file = new File("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
            FileReader procCpuInfoStream = new FileReader(file);
            LineNumberReader in = new LineNumberReader(procCpuInfoStream);
            in.close();
            procCpuInfoStream.close();
        } catch(IOException e) { };
        
        try {
            File file = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
            FileReader procCpuInfoStream = new FileReader(file);
            LineNumberReader in = new LineNumberReader(procCpuInfoStream);
            in.close();
            procCpuInfoStream.close();
        } catch(IOException e) { };
        
        try {
            File file = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
            FileReader procCpuInfoStream = new FileReader(file);
            LineNumberReader in = new LineNumberReader(procCpuInfoStream);
            // Only the maximum frequency file is actually parsed; its first line is stored as is,
            // in the kHz units the kernel uses for cpufreq values.
            cpuFrequency = Float.valueOf(in.readLine().trim());
            in.close();
            procCpuInfoStream.close();
        } catch(IOException e) { };

        try {
            File file = new File("/proc/meminfo");
            FileReader meminfoCpuInfoStream = new FileReader(file);
            LineNumberReader in = new LineNumberReader(meminfoCpuInfoStream);
            String line = null;
            // For "MemTotal:    2048000 kB" the slice runs from after the colon to one character
            // before "kB", giving 2048000; that kilobyte figure is what memoryMb holds.
            while((line = in.readLine()) != null) {
                if(line.indexOf("MemTotal: ") == 0) {
                    int sidx = line.indexOf(":");
                    int eidx = line.indexOf("kB");
                    memoryMb = Float.valueOf(line.substring(sidx + 1, eidx-1).trim());
                }
            }
            in.close();
            meminfoCpuInfoStream.close();
        } catch(IOException e) { };
    }

    /**
     * Unlike GetPhoneInfo, this keeps the largest BogoMIPS over all lines and also against any
     * value already stored, so the result never decreases between calls.
     */
    public static float GetPhoneBogoMIPS()
    {
        try {
            File file = new File("/proc/cpuinfo");
            FileReader procCpuInfoStream = new FileReader(file);
            LineNumberReader in = new LineNumberReader(procCpuInfoStream);
            String line = null;
            while((line = in.readLine()) != null) {
                if(line.indexOf("BogoMIPS") == 0) {
                    float bogoMips = Float.valueOf(line.substring(line.indexOf(":") + 1).trim());
                    // keep the highest value over all cores
                    if(bogoMips > cpuBogoMips)
                        cpuBogoMips = bogoMips;
                }
            }
            in.close();
            procCpuInfoStream.close();
        } catch(IOException e) { };
        return cpuBogoMips;
    }

    public static float GetPhoneCPUFreq() {
        return cpuFrequency;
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

    public static String GetPhoneManufacturer() {
        return manufacturer;
    }

    public static int GetPhoneMemory() {
        return (int) memoryMb;
    }

    public static String GetPhoneModel() {
        return model;
    }

    public static int GetTextureFormat() {
        return textureFormatFlags;
    }

    public static int IsXperiaPlay() {
        if (xperiaPlay)
            return 1;
        return 0;
    }

    public static MainActivity getActivityContext() {
        return instance;
    }

    /**
     * Maps the default locale's three-letter ISO language to the game's language code, or -1.
     * "eng" gives 0 unless the country is "zz", which gives -1. "bra" always gives 5, but "por"
     * gives 5 only outside country "pt", because && binds tighter than ||. "zho" gives 11 for
     * country "tw" and 8 otherwise, and "eus" shares code 4. Codes 10 to 14 have no entry in the
     * label arrays.
     */
    public static int GetPhoneLanguage()
    {
        Locale locale = Locale.getDefault();
        String language = "";
        // getISO3Language throws MissingResourceException when no three-letter code exists;
        // language then stays empty and the method returns -1.
        try {
            language = locale.getISO3Language();
        } catch (Exception e) {}
        if (language.equals("eng")) {
            if (!locale.getCountry().toLowerCase().equals("zz"))
                return 0;
        } else {
            if (language.equals("fra"))
                return 1;
            if (language.equals("deu"))
                return 2;
            if (language.equals("ita"))
                return 3;
            if (language.equals("spa"))
                return 4;
            if (language.equals("kor"))
                return 7;
            if (language.equals("jpn"))
                return 6;
            if (language.equals("bra") || language.equals("por") && !locale.getCountry().toLowerCase().equals("pt"))
                return 5;
            if (language.equals("zho")) {
                if (!locale.getCountry().toLowerCase().equals("tw"))
                    return 8;
                return 11;
            }
            if (language.equals("rus"))
                return 9;
            if (language.equals("eus"))
                return 4;
            if (language.equals("tur"))
                return 10;
            if (language.equals("tha"))
                return 13;
            if (language.equals("ind"))
                return 12;
            if (language.equals("ara"))
                return 14;
        }
        return -1;
    }

    /**
     * Returns 1 only when the top directory itself was deleted; a missing path also returns 0.
     */
    public static int deleteDirectory(String path) {
        if (deleteFiles(new File(path)))
            return 1;
        return 0;
    }

    /**
     * Depth-first: subdirectories are emptied by recursion before their own delete, since
     * File.delete fails on non-empty directories. Failures on inner entries are ignored, and only
     * the final delete of f decides the result.
     */
    public static boolean deleteFiles(File f){
        if (f.exists()) {
            File[] files = f.listFiles();
            if (files != null){
                int i = 0;
                while (i < files.length) {
                    if (files[i].isDirectory()){
                        deleteFiles(files[i]);
                    }else
                        files[i].delete();
                    i++;
                }
            }
        }
        return f.delete();
    }

    /**
     * The flags keep the window full screen and stop the display from sleeping while this activity
     * is visible.
     */
    void setupWindow()
    {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Repeat keys are posted by the system to all views
        // But we only want the original objects to post them to the
        // C++ code
        if (event.getRepeatCount() != 0)
            return super.dispatchKeyEvent(event);

        // The default input method id and the device name go to native with every key, so native
        // can tell keyboards and controllers apart.
        String currentInputMetodId=Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        currentInputDevice = event.getDevice();
        String inputDeviceName =(currentInputDevice != null)? currentInputDevice.getName(): "no device";
        int keyCode = event.getKeyCode();
        boolean isDown =(event.getAction() == KeyEvent.ACTION_DOWN);
        int backKey = KeyEvent.KEYCODE_BUTTON_B;

        // One model paired with one controller name reports its back button as BUTTON_C; the name
        // is replaced by a fixed tag so native sees that pairing as a single device.
        if(Build.MODEL.toLowerCase().indexOf("i9100") !=-1 && inputDeviceName.indexOf("Logitech Logitech Cordless RumblePad 2")!=-1){
            backKey =KeyEvent.KEYCODE_BUTTON_C;
            inputDeviceName="I9100-LOGITECH";
        }

        // While a text field is active, the gamepad back button is routed to onKeyDown and onKeyUp
        // as a system back press, and the method returns false without normal dispatch; the
        // release also clears editActive.
        if(keyCode == backKey && editActive ){
            if(isDown){
                onKeyDown(KeyEvent.KEYCODE_BACK, event);
                return false;
            }else{
                onKeyUp(KeyEvent.KEYCODE_BACK, event);
                editActive=false;
                return false;
            }
        }else{
            // Every other non-repeat key goes to native first and then through normal dispatch,
            // which reaches onKeyDown and onKeyUp and can forward it to native a second time.
            GL2JNILib.GamepadKeyEvent(inputDeviceName,currentInputMetodId, keyCode, isDown);
            return super.dispatchKeyEvent(event);
        }
    }


    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent motionEvent) {
        // Only joystick moves are decoded here; every other generic motion event goes straight to
        // super.
        if (0 != (motionEvent.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) &&
                motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            String currentInputMetodId=Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
            currentInputDevice = motionEvent.getDevice();

            if (currentInputDevice!=null) {
                // Get the device and joystick position.
                String inputDeviceName =currentInputDevice.getName();
                InputDevice.MotionRange joyXRangeRight= currentInputDevice.getMotionRange(MotionEvent.AXIS_X, motionEvent.getSource());
                InputDevice.MotionRange joyYRangeRight= currentInputDevice.getMotionRange(MotionEvent.AXIS_Y, motionEvent.getSource());
                InputDevice.MotionRange joyXRangeLeft= currentInputDevice.getMotionRange(MotionEvent.AXIS_Z, motionEvent.getSource());
                InputDevice.MotionRange joyYRangeLeft= currentInputDevice.getMotionRange(MotionEvent.AXIS_RZ, motionEvent.getSource());
                // Batched samples are replayed oldest first, before the current value, so native
                // receives every intermediate stick position in order. Stick 0 is fed from X and
                // Y, stick 1 from Z and RZ.
                int historySize = motionEvent.getHistorySize();
                for (int i = 0; i < historySize; i++) {
                    //right analogic
                    float joyX = motionEvent.getHistoricalAxisValue(MotionEvent.AXIS_X, i);
                    float joyY = motionEvent.getHistoricalAxisValue(MotionEvent.AXIS_Y, i);
                    //left analogic
                    float joyZ = motionEvent.getHistoricalAxisValue(MotionEvent.AXIS_Z, i);
                    float joyRZ = motionEvent.getHistoricalAxisValue(MotionEvent.AXIS_RZ, i);
                    GL2JNILib.AnalogicStickEvent(inputDeviceName, currentInputMetodId, 0, ProcessAxis(joyXRangeRight,joyX), ProcessAxis(joyYRangeRight,joyY));
                    GL2JNILib.AnalogicStickEvent(inputDeviceName, currentInputMetodId, 1, ProcessAxis(joyXRangeLeft,joyZ), ProcessAxis(joyYRangeLeft,joyRZ));
                }
                // put the value of the axis in the native code
                // right analogic
                float joyX = motionEvent.getAxisValue(MotionEvent.AXIS_X);
                float joyY = motionEvent.getAxisValue(MotionEvent.AXIS_Y);
                GL2JNILib.AnalogicStickEvent(inputDeviceName, currentInputMetodId, 0, ProcessAxis(joyXRangeRight,joyX), ProcessAxis(joyYRangeRight,joyY));
                //left analogic
                float joyZ = motionEvent.getAxisValue(MotionEvent.AXIS_Z);
                float joyRZ = motionEvent.getAxisValue(MotionEvent.AXIS_RZ);
                GL2JNILib.AnalogicStickEvent(inputDeviceName, currentInputMetodId, 1, ProcessAxis(joyXRangeLeft,joyZ), ProcessAxis(joyYRangeLeft,joyRZ));
            }
            return super.dispatchGenericMotionEvent(motionEvent);
        } else {
            // Pass all other motion events up the chain.
            return super.dispatchGenericMotionEvent(motionEvent);
        }
    }

    public boolean isLargeScreen(Context context)
    {
        // The mask isolates the size bits of screenLayout, so both large and xlarge screens pass
        // the comparison.
        final boolean isScreenLarge = (context.getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        final boolean isAtLeastGB = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
        return isAtLeastGB && isScreenLarge;
	}
	
    @Override
    protected void onResume()
    {
        super.onResume();
        StandardHIDController.ResumeControllerListener();

		applyImmersiveMode();

        // Update accelerometer rotation setting
        updateRotationSetting();

        // When the activity returns with the screen unlocked or audio on, a started game is
        // unmuted and its in-game menu shown, and the pending child-activity flag is cleared.
        if(screenUnlocked||audioEnabled){
			if(instance.gameStarted){
				nativeSetMute(false);
				nativeSetShowIGM(true);
			}
			activityPending = false;
		}
	   // With plugins active, the plugin host and the native bridge resume; otherwise, while the
	   // installer has not finished, nothing past this point runs.
	   if (pluginActive) {
            pluginHost.onResume();
            JNIBridge.NativeOnResume();
        } else if (installerPending)
            return;

    	// If the intro video starts, the rest of resume is skipped; it runs when the video
    	// activity returns and this activity resumes again.
    	if (firstLaunch)
		{
 			firstLaunch=false;
 			if (showIntroVideo())
 			{
				return;
 			}
		}
		
        // serviceStarted is static, so SimplifiedAndroidUtils.Init runs once per process even
        // across activity re-creation.
        if(!serviceStarted)
        {
            SimplifiedAndroidUtils.Init(this);
			serviceStarted = true;
        }

        if(glView!=null){
            setOverlayVisible(true);
            glView.onResumeView();
        }

        // Screen mode 2 skips the wifi manager lookup, location listener registration and the
        // reset of GL2JNILib.initialized.
        if(screenMode==2){
            return;
        }
        // onStop clears wifiManager and this fetches it again; enableWifi, isWifiEnabled and
        // getMac depend on it.
        if(wifiManager == null)
        {
        	wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        }
        LocationPlugin.registerLocationListener();
		// GL2JNILib.initialized is set false here and true in onPause.
		GL2JNILib.initialized=false;
        System.gc();
    }

    @Override
    protected void onPause()
    {
        // Polls every 10 ms until GL2JNILib.running is true, so pause work never starts before the
        // GL side reports it is running.
        while(!GL2JNILib.running)
        {
            try
            {
                Thread.sleep(10);
            }
            catch(Exception e) { }
        }
		GL2JNILib.initialized = true;
        // The active field's soft keyboard is hidden and editActive cleared, so the back-button
        // remapping in dispatchKeyEvent stops.
        if (editActive)
        {
            editActive=false;
            InputMethodManager mgr = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            EditText edit=(EditText) overlayLayout.findViewById(activeEditId);
            if(edit!=null)
                mgr.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        }
        super.onPause();

        StandardHIDController.PauseControllerListener();
        screenUnlocked = false;

        // Mutes only when a volume key was pressed during play; the screen-off broadcast covers
        // the other case.
        if(volumeKeyDown&&instance.gameStarted){
            nativeSetMute(true);
        }

        // The GL view pauses before the overlay is hidden, the reverse of the order used in
        // onResume.
        if(glView!=null){
            glView.onPauseView();
            setOverlayVisible(false);
        }

        if(instance.gameStarted)
        {
            nativeSetShowIGM(false);
        }
        LocationPlugin.unregisterLocationListener();

        if (pluginActive) {
            pluginHost.onPause();
        }
        // After finishing, pluginActive is cleared, so any later callbacks skip the plugin host.
        if(isFinishing()) {
            pluginActive = false;
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // If the game started before GL was initialized, a configuration change is what triggers
        // the init.
        if(!glInitialized&&gameStarted){
            GL2JNILib.init();
            glInitialized=true;
        }
    }

    @Override
    protected void onDestroy()
    {
        // The receiver is unregistered before super.onDestroy, while the activity context is still
        // valid.
        if(receiverRegistered){
            unregisterReceiver(screenReceiver);
            receiverRegistered=false;
        }
        super.onDestroy();
        // When this is the task root, the whole process is killed after destroy, so every static
        // field starts fresh on the next launch.
        if(isTaskRoot()) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
    	if(StandardHIDController.HandleMotionEvent(event))
		return true;
        
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

    	// The controller handler gets first claim on every key press.
    	if(StandardHIDController.HandleInputEventPressed(event))
		return true;

        // Returning false leaves volume keys to the system volume control; if audio is disabled
        // during play, the game is muted instead and volumeKeyDown is cleared.
        if(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN||keyCode==KeyEvent.KEYCODE_VOLUME_UP)
        {
            if(!activityPending){
                volumeKeyDown=true;
            }
            if(instance.gameStarted&&!audioEnabled){
                volumeKeyDown=false;
                nativeSetMute(true);
            }
            return false;
        }
        if(keyCode==KeyEvent.KEYCODE_CAMERA)
            return false;

        // startTracking is needed for onKeyLongPress to be called for these keys.
        if(keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH)
            event.startTracking();

        if  (xperiaPlay) {
            if(!xperiaSo01d){
                // On the marked devices, a back key with scan code 305, or 304 on the second
                // model, is sent to native as code 1004 instead of acting as back.
                if(keyCode==KeyEvent.KEYCODE_BACK&&event.getScanCode()==305) {
                    nativeOnKeyDown(1004);
                    return true;
                }
            }else{
                if(keyCode==KeyEvent.KEYCODE_BACK&&event.getScanCode()==304) {
                    nativeOnKeyDown(1004);
                    return true;
                }
            }
        }

        // Every other key reaches native and is reported as handled, so the default activity key
        // handling never sees it.
        nativeOnKeyDown(keyCode);
        return true;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // Long presses on menu or camera are left to the system; all others are consumed.
        if(keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_CAMERA)
            return false;
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Option read from the QA config file: when enabled, each volume key release also asks
        // native to switch the language.
        if(isVolumeLanguageEnabled()) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                GL2JNILib.onChangeLanguageByVolume(keyCode);
            }
        }
        if(StandardHIDController.HandleInputEventReleased(event))
		return true;
        if(keyCode==KeyEvent.KEYCODE_VOLUME_UP||keyCode==KeyEvent.KEYCODE_VOLUME_DOWN){
            // Volume keys can reveal system bars; applying immersive mode again hides them on wide
            // screens.
            applyImmersiveMode();
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // A back release is first offered to PopUpsManager; if it consumes the release, native
            // never sees it.
            if(PopUpsManager.handleBackKey())
            {
                return true;
            }
        }

        // Volume and camera releases are left to the system, matching onKeyDown.
        if(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN||keyCode==KeyEvent.KEYCODE_VOLUME_UP||keyCode==KeyEvent.KEYCODE_CAMERA)
            return false;
        if  (xperiaPlay) {
            if(!xperiaSo01d){
                if(keyCode==KeyEvent.KEYCODE_BACK&&event.getScanCode()==305) {
                    nativeOnKeyUp(1004);
                    return true;
                }
            }else{
                if(keyCode==KeyEvent.KEYCODE_BACK&&event.getScanCode()==304) {
                    nativeOnKeyUp(1004);
                    return true;
                }
            }
        }
        nativeOnKeyUp(keyCode);
        return true;
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
    }


    @Override
    protected void onNewIntent(Intent intent)
    {
    	
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    @Override
    public boolean onSearchRequested()
    {
        return false;
    }

    @Override
    public void onBackPressed()
    {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        applyImmersiveMode();
        // Start Tracker
        GoogleAnalyticsTracker.activityStart(this);
        GoogleAnalyticsTracker.Init(this.getApplicationContext());
        
        // When the installer launches, onStart stops here; its result returns through
        // onActivityResult with request code 100.
        if(installerPending){if (startInstaller()) return;}

        // Fallback size in case the display query throws; the finally block makes sure native
        // always receives some size.
        int widthDisplay = 1280;
        int heightDisplay = 720;
        try {
            Display display = getWindowManager().getDefaultDisplay();
            widthDisplay = display.getWidth();
            heightDisplay = display.getHeight();

            // The larger side is always passed as the width
            if (widthDisplay < heightDisplay) {
                int swap = widthDisplay;
                widthDisplay = heightDisplay;
                heightDisplay = swap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            nativeSetScreenSize(widthDisplay, heightDisplay);
        }

        // glInitialized belongs to the instance while the other guards are static, so a re-created
        // activity runs GL and porting init again but not Device, SUtils or AppDetection init.
        if(!glInitialized){
            GL2JNILib.init();
            PortingJNIv3.Init(instance);
			glInitialized = true;
        }

        if(!deviceInitialized) {
            Device.init();
            deviceInitialized = true;
        }

        if(!suInitialized) {
            SUtils.init();
            suInitialized = true;
        }

        if (!appDetectionInitialized) {
            AppDetection.init(MainActivity.this);
            appDetectionInitialized = true;
        }

        // In-app billing init runs on every start, not once.
        InAppBilling.init(this);

        if(!trackingLaunched){
            if(!trackingLaunched)
                Tracking.onLaunchGame(3);
            trackingLaunched = true;
        }

        // The result indexes languageLabels and buttonLabels, whose order (en, fr, de, it, sp, br,
        // jp, kr, cn, ru) matches codes 0 to 9 from GetPhoneLanguage. An unknown locale (-1) or a
        // code without a label (10 and up) falls back to 0.
        languageIndex = (GetPhoneLanguage() == -1 || GetPhoneLanguage() >= languageLabels.length) ? 0 : GetPhoneLanguage();

		// With too little disk, a localized dialog appears whose only button exits the process;
		// firstLaunch is cleared so the intro video never starts.
		if(hasEnoughDisk() == false) {
			new AlertDialog.Builder(MainActivity.instance) .
		        setMessage(languageLabels[MainActivity.instance.languageIndex]).
		        setPositiveButton(buttonLabels[MainActivity.instance.languageIndex], new DialogInterface.OnClickListener() {
			    	@Override
			    	public void onClick(DialogInterface dialog, int id) {
			    		dialog.cancel();
			    		Exit();
			    	}
				}).
		        create().
		        show();
			firstLaunch = false;
			return;
		}

        // Mirrors the step in onResume; whichever of the two runs first clears firstLaunch, so the
        // video is launched only once.
        if (firstLaunch)
        {
        	firstLaunch=false;
        	if (showIntroVideo()) {}
        }
    }
    
    @Override
    protected void onStop()
    {
    	// wifiManager is dropped while the activity is stopped, so enableWifi does nothing until
    	// onResume fetches it again.
    	wifiManager = null;
    	super.onStop();
        GoogleAnalyticsTracker.activityStop(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // While plugins are active they receive every result, including the installer's.
        if (pluginActive) {
            pluginHost.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Request 100 is the installer: result 1 marks it done so onStart and onResume continue,
        // and result 2 closes the activity. Other request codes, including the intro video's 200,
        // are ignored here.
        if (requestCode == 100) {
            if (resultCode == 1)
                installerPending = false;

            if (resultCode == 2) {
                finish();
            }
        }
    }
    
    /**
     * Starts the intro video activity by class name only when MyVideoView reports it unfinished
     * (0); it returns true on launch so callers stop their startup. A launch failure is swallowed
     * and treated as no video.
     */
    private boolean showIntroVideo() {

		String videoViewClsName = getPackageName() + ".MyVideoView";

		if (MyVideoView.isVideoCompleted() == 0) {

			try {

				Intent intent = new Intent();

				intent.setClassName(getPackageName(), videoViewClsName);

				startActivityForResult(intent, 200);

				// Stops volume key presses from setting volumeKeyDown while the video activity is
				// in front.
				activityPending = true;

				return true;

			} catch (Exception e)

            {

				// do nothing

			}
		}
		activityPending = false;
		return false;
	}

	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On regaining focus, immersive mode is applied for every screen shape, unlike
        // applyImmersiveMode, which first checks the aspect ratio.
        if(hasFocus)
            LowProfileListener.ActivateImmersiveMode(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
		applyImmersiveMode();

        int rawAction = event.getAction();
        // Low bits give the action and the index bits give the pointer: rawAction 0x0105 yields
        // action 5 (ACTION_POINTER_DOWN) and pointer index 1.
        int action = (rawAction & MotionEvent.ACTION_MASK);
        final int pointerCount = event.getPointerCount();
        final int pointerId = (rawAction & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
        event.getEventTime();
        // Touchpad events only update the static zone flags and angles that native polls through
        // the getters; they never reach screenTouch.
        if(hasGamepadSupport && InputDevice.SOURCE_TOUCHPAD == event.getSource()){
            switch(action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    // On a press, only the first pointer's x decides which zone flag is set.
                    if(getTouchZone(event.getX()) == 1){
                        touchpadLeftTouched = true;
                    } else if (getTouchZone(event.getX()) == 2){
                        touchpadRightTouched = true;
                    }
                    break;

                // Any release clears both zones, even if another pointer is still down.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    touchpadLeftTouched = false;
                    touchpadRightTouched = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // During a move, every pointer is checked: one in the left zone updates the
                    // hero angle, one in the right zone the camera angle.
                    for (int i = 0; i < pointerCount; i++)
                        {
                            if (getTouchZone(event.getX(i)) == 1) {
                                touchpadLeftTouched = true;
                                heroSpeedTouchpad = calculateSpeed(event.getX(i), event.getY(i), 1);
                            } else if (getTouchZone(event.getX(i)) == 2) {
                                touchpadRightTouched = true;
                                cameraSpeedTouchpad = calculateSpeed(event.getX(i), event.getY(i), 2);
                            }
                        }
                    break;
                default:
                    break;
            }
            return true;
        }
        // Ordinary touches go to the GL view with both the raw and the masked action codes.
        GL2JNIView.screenTouch(event, rawAction, action, pointerCount, pointerId, 0);
        return true;

    }

    /**
     * Returns the angle of the touch around the zone centre, (180, 180) for zone 1 and (786, 180)
     * for zone 2, the midpoints of the ranges in getTouchZone. y1 is y - 180 and x1 is centre - x.
     * For zone 1 at (180, 360), y1 = 180 and x1 = 0, giving 90; for zone 2 at (606, 180), x1 = 180
     * and y1 = 0, giving 0. Any other zone returns 0.
     */
    public static float calculateSpeed(float x, float y, int touchZone) {
        if(touchZone == 2)
        {
            float angle = 1000.5f;
            float y1 = 180.0f - (360 - y);
            float x1 = 786.0f - x;
            try
            {
                // Adding 360 and then taking % 360 maps atan2's range of -180 to 180 into 0 to
                // 360, so -90 becomes 270.
                angle = (float) (Math.toDegrees(Math.atan2(y1, x1)) + 360) % 360f;
            }
            catch (Exception e)
            {
            }
            return angle;
        }
        else if(touchZone == 1)
        {
            float angle = -1000.0f;
            float y1 = 180.0f - (360 - y);
            float x1 = 180.0f - x;
            try
            {
                angle = (float) (Math.toDegrees(Math.atan2(y1, x1)) + 360) % 360f;
            }
            catch (Exception e)
            {
            }
            return angle;
        }
        return 0.0f;
    }

    public static boolean isGameResumeFromAds(){
        return gameResumeFromAds;
    }

    /*
     * Motorola models whose touch zones need to be inverted
     */
    public static boolean isNeedInvertTouchZone(){
        // Matched against the lowercased model from initDeviceInfo, so it returns false before
        // that has run.
        if(modelLower.indexOf("droid2")!=-1  || modelLower.indexOf("milestone2")!=-1||modelLower.indexOf("motoa953")!=-1){
            return true;
        }
        return false;
    }
    /*
     * Motorola models that use the reserved touch zones
     */
    public static boolean isNeedUsedTouchZone(){
        // Covers every model from isNeedInvertTouchZone plus one more model substring.
        if(isNeedInvertTouchZone()||modelLower.indexOf("mb525")!=-1)
            return true;
        return false;
    }

    public static boolean isNeedGcOnFrame(){
        return false;
    }

    /**
     * True when the lowercased model contains any of three substrings.
     */
    public static boolean isNeedFixWindowResize(){
        return (modelLower.indexOf("p6200") !=-1||modelLower.indexOf("bntv400")!=-1|| modelLower.indexOf("p3100")!=-1 );
    }


    /**
     * Handles the actions registered in onCreate; broadcasts arrive on the main thread, the same
     * thread as the lifecycle methods that share these flags.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
            {
                // Screen-off mutes only during play, when no volume key was pressed and the unlock
                // branch below has not flagged the device.
                if(instance.gameStarted && (!volumeKeyDown)&&(!tabletFlag)){
                    nativeSetMute(true);
                }
            }
            else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT))
            {
                screenUnlocked=true;
                if(instance.gameStarted){
                    nativeSetMute(false);
                }
                // Two model substrings set tabletFlag at unlock, and from then on screen-off no
                // longer mutes the game.
                String mModel = android.os.Build.MODEL.toLowerCase();
                if(mModel.indexOf("nexus 10")!=-1||mModel.indexOf("lg-p990")!=-1){
                    tabletFlag=true;
                }
            }
            else if (intent.getAction().equals(Intent.ACTION_BATTERY_LOW) && GameInstaller.sbStarted)
            {
                // Low battery is reported to native only once the installer has started.
                GL2JNILib.stateChanged(false);
            }
            else if (intent.getAction().equals(Intent.ACTION_BATTERY_OKAY))
            {
                // The status extra defaults to 0 when missing; only BATTERY_STATUS_FULL notifies
                // native, and other statuses return early.
                int status = intent.getIntExtra("status", 0);
                if (status == BatteryManager.BATTERY_STATUS_FULL)
                {
                    if(GameInstaller.sbStarted)
                        GL2JNILib.stateChanged(false);
                }
                else
                {
                    return;
                }
            }
            else if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
            {
                ConnectivityManager  cManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo ninfo = cManager.getActiveNetworkInfo();    
                NetworkInfo mobileInfo = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiInfo = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Mobile is checked first and wifi second, so wifi's code 1 wins when both are
                // connected; 0 is set only when neither is.
                boolean isNetworkAvaliable = false;
                if (mobileInfo != null&&mobileInfo.isConnected()){
                	networkState = 2;
                	isNetworkAvaliable = true; 
                }
                if (wifiInfo != null&&wifiInfo.isConnected())
                {
                	networkState = 1;
                	isNetworkAvaliable = true;
                }
                if (!isNetworkAvaliable){
               		networkState = 0;
                }
            } else if(intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)){
                // The headset state is forwarded only after native init has run (glInitialized).
                if (intent.hasExtra("state")&&glInitialized) {
                    glvcSetHeadphoneState(intent.getIntExtra("state", 0));
                }
            }
        }
    };

    public static void setOrientation(boolean state)
    {
        accelerometerRotation=state;
    }

    /**
     * On API 9 and up, reads the system auto-rotate setting; only a value of 1 enables
     * accelerometerRotation. When the setting is missing, the catch sets true but serverSetting
     * becomes 0, so the final result is false. Below API 9 the flag is left unchanged.
     */
    public void updateRotationSetting()
    {
        if (Build.VERSION.SDK_INT > 8)
        {
            int serverSetting = 0;

            try
            {
                serverSetting = android.provider.Settings.System.getInt(
                        getContentResolver(),
                        android.provider.Settings.System.ACCELEROMETER_ROTATION);
            }
            catch (Settings.SettingNotFoundException e)
            {
                accelerometerRotation =true;
                serverSetting = 0;
            }

            if (serverSetting != 1)
            {
                accelerometerRotation =false;
                return;
            }

            accelerometerRotation =true;
        }
    }

    /**
     * Stores the focus state after notifying onFocusStateChanged; setOverlayVisible reuses the
     * stored value later.
     */
    public void setFocusAndSensor(boolean state, float amplitude)
    {
		onFocusStateChanged(state);
        this.focusFlag = state;
    }
    
    protected void onFocusStateChanged(boolean InFocus)
    {
    	
    }
    
    
    /**
     * Changes the wake lock only when the request differs from its held state and returns true
     * only then: calling keepScreenOn(true) twice acquires once, and the second call returns
     * false.
     */
    public static boolean keepScreenOn(boolean set)
    {
    	if (set && !wakeLock.isHeld())
    	{
	    	if (wakeLock != null)
	        {
	    		wakeLock.acquire();
	    	    return true;
	        }
    	}
    	else if (!set && wakeLock.isHeld())
    	{
    		if (wakeLock != null)
    		{
    			wakeLock.release();
    			return true;
    		}
    	}
    	
    	return false;
    }


    /**
     * Hiding always reports no focus; showing restores the last state passed to setFocusAndSensor.
     */
    protected void setOverlayVisible(boolean visible)
    {
        onFocusStateChanged(visible ? this.focusFlag : false);

    }

    /**
     * Launches the installer activity with request code 100 and this activity's launch extras, but
     * only if GameInstaller has not started yet; it returns false when already started or when the
     * launch throws, so onStart continues.
     */
    boolean startInstaller()
    {
        if(!GameInstaller.sbStarted){
            try{
                Intent intent = new Intent();
                intent.setClassName(getPackageName(), getPackageName() + ".installer.GameInstaller");
                intent.putExtras(getIntent());
                startActivityForResult(intent, 100);
                return true;
            }
            catch(Exception e){}
        }
        return false;
    }

    /**
     * Order matters: the plugin host is built with overlayLayout as it stands at call time, then
     * the native bridge is initialized, then immersive mode is applied.
     */
    public void initGameSystems()
    {
		initPluginHost();
		initJniBridge();
        LowProfileListener.ActivateImmersiveMode(this);
    }

    private void initPluginHost()
    {
        pluginHost = new PluginLifecycle();
        pluginHost.init(this, overlayLayout);
    }
    
    private void initJniBridge()
    {
    	JNIBridge.NativeInit();
    }

    /**
     * Applies only at an aspect ratio of 1.92 or more: 2160x1080 (2.0) qualifies, 1920x1080 (1.78)
     * does not, and portrait sizes are below 1, so they never qualify.
     */
    protected void applyImmersiveMode()
    {
        Display display = instance.getWindowManager().getDefaultDisplay();
        // only for wide screens
        if ((float) display.getWidth() / display.getHeight() >= 1.92f)
            LowProfileListener.ActivateImmersiveMode(this);
    }


    /**
     * Hands the decor root's parent to native so the touchpad can act as a pointer; it does
     * nothing before the game has started, and errors are swallowed.
     */
    public void setTouchpadPointer(boolean set)
    {
        try
        {
            View v=getWindow().getDecorView().getRootView();

            if(v!=null)
            {

                ViewParent parent=v.getParent();
                if(parent!=null && instance.gameStarted)
                {
                    GL2JNILib.processTouchpadAsPointer(0, parent, set);
                }

            }

        }
        catch(Exception e)
        {
        }
    }

    @Override
    public void onUserInteraction()
    {
        // The first user interaction in the process enables touchpad pointer mode; if the game has
        // not started by then, setTouchpadPointer does nothing and the call is not repeated,
        // because userInteracted is already true.
        if(!userInteracted){
            setTouchpadPointer(true);
            userInteracted=true;
        }
    }

    /**
     * Reads from the private "GamePrefs" store and returns null for a missing key.
     */
    static public String AppDatabaseLoad(String key){
        SharedPreferences settings = instance.getSharedPreferences("GamePrefs", MODE_PRIVATE);
        String value = settings.getString(key, null);
        return value;
    }

    /**
     * commit writes synchronously, so the caller blocks until the value is stored.
     */
    static public void AppDatabaseSave(String key, String value){
        SharedPreferences settings = instance.getSharedPreferences("GamePrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void SetUserAge(int age) {
        InGameBrowser.SetUserAge(age);
    }

    public static void SetUserGender(int gender) {
        InGameBrowser.SetUserGender(gender);
    }

    public static void setGLiveUserInfo(String username, String password) {
        GLLiveActivity.saveUsername(username);
        GLLiveActivity.savePassword(password);
    }

    public static void ShowVirtualDpad(int Mode) {
        virtualDpadMode = Mode;
    }

    /**
     * Zones use inclusive bounds: x from 0 to 360 is left (1), 606 to 966 is right (2); x between
     * 360 and 606 or beyond 966 gives 0 and the pointer is ignored.
     */
    private int getTouchZone(float x)
    {
        if(x>=0 && x<=360)
            return 1;//left
        if(x>=606 && x<=966)
            return 2;//right
        return 0;
    }


    /**
     * The first call creates the overlay with id 100, the id isOverlayReady looks for, and adds it
     * over the content. Later calls detach it from its parent and add it again, which puts it last
     * and so above content views added since.
     */
    public void ensureOverlayLayout(){
        if(overlayLayout==null){
            try {
                overlayLayout = new RelativeLayout(instance);
                overlayLayout.setId(100);
                ViewGroup.LayoutParams rparam= new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                this.addContentView(overlayLayout, rparam);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            ((ViewGroup)overlayLayout.getParent()).removeView(overlayLayout);
            ViewGroup.LayoutParams rparam= new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.addContentView(overlayLayout, rparam);
        }
    }	
	
  	/**
  	 * Does nothing while wifiManager is null; 0 disables wifi and any other value enables it.
  	 */
  	public static void enableWifi(int enable) {
		try{		
			if(wifiManager==null)
				return;
			if (enable == 0) {
				wifiManager.setWifiEnabled(false);
			} else {
				wifiManager.setWifiEnabled(true);
			}
		}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * Uses wifiManager directly, so it needs the activity to be between onResume and onStop.
	 */
	public static int isWifiEnabled () {
		if(wifiManager.isWifiEnabled())
			return 1;
		return 0;

	}
	
	public static int GLiveCheckQuit() {
		return GLLiveActivity.GetExitGlive();
	}

    public static void GLiveSetQuit(int exitGlive) {
        GLLiveActivity.SetExitGlive(exitGlive);
    }
	
	public static long GetCurrentTime() {
		return System.currentTimeMillis();
	}
    public static int GetHeadphoneState()
	{
		AudioManager am = (AudioManager) instance.getSystemService(Context.AUDIO_SERVICE);
		if(am.isWiredHeadsetOn()) return 1;
		return 0;
    }
    /**
     * For example, 1080 pixels at 400 dpi gives 2.7 inches; while screenWidth is still 0 the
     * result is 0.
     */
    public static float GetScreenWidthInInch(){
        return MainActivity.screenWidth / MainActivity.screenXdpi;
    }

    public static float GetScreenHeightInInch(){
        return MainActivity.screenHeight / MainActivity.screenYdpi;
    }

    /**
     * True only for one model substring on API 10 or lower.
     */
    public static boolean isPhoneDisableAds() {
        if(Build.MODEL.toLowerCase().indexOf("i9100")!=-1 && Build.VERSION.SDK_INT<=10){
            //Galaxy S2 for Froyo
            return true;
        }
        return false;
    }
    /**
     * Returns the "SDFolder" preference from the installer's preferences, or the fixed sdcard game
     * folder as a fallback, logging each step.
     */
    public static String getSDFolder(){
        Log.d("NTD","java getSDFolder()");
        String result = SUtils.getPreferenceString("SDFolder", GameInstaller.mPreferencesName);
        if(result!= ""){
            Log.d("NTD","java getSDFolder() result=" + result);
            return result;
        }
        Log.d("NTD","java getSDFolder() return /sdcard/solsatra/games/GloftHOHM");
        return "/sdcard/solsatra/games/GloftHOHM";
    }
    /**
     * Returns 1 whenever a process named su could be started; the process is neither waited for
     * nor checked.
     */
    public static int IsRoot() {
        try {
            Runtime.getRuntime().exec("su");
            return 1;
        } catch (IOException e) {
            return 0;
        }
    }

    static public int IsInternetAvaliable() {
        return networkState;
    }

    /**
     * finish is only scheduled; killing the process right after ends the process without waiting
     * for the activity to finish.
     */
    public static void Exit()
    {
        instance.finish();
        android.os.Process.killProcess(android.os.Process.myPid());

        telephonyManager = null;
        instance = null;
    }
	
    /**
     * Brings up the home screen without finishing this activity.
     */
    public static void Pause() {
    	Intent startMain = new Intent(Intent.ACTION_MAIN).addCategory( Intent.CATEGORY_HOME );
        instance.startActivity(startMain);
    }	

    /**
     * Reads LANGUAGE_WITH_VOLUME from the QA config file in the SDFolder directory; only the exact
     * value "1" enables it.
     */
    public boolean isVolumeLanguageEnabled() {
        String checkConfigFile = SUtils.getPreferenceString("SDFolder", GameInstaller.mPreferencesName) + "/qaTestingConfigs.txt";
        String isEnable = SUtils.getOverriddenSetting(checkConfigFile, "LANGUAGE_WITH_VOLUME");
        return isEnable != null && isEnable.equals("1");
    }

    /**
     * Splits on '&' and copies the text after the first '=' into the browser id field whose key
     * appears in the parameter. The checks run in the order anonymous, fbid, gliveusername,
     * googleid, so a parameter containing several keys sets only the first match. A parameter
     * without '=' gives indexOf -1 and is stored whole.
     */
    public void openBrowserWithParams (final int ctg, final String url) {
        String[] urls = url.split("&");
        for (int i = 0; i < urls.length; i++) {
            final String param=urls[i];
            int valueStart = param.indexOf("=");
            if (param.contains("anonymous")) {
                InGameBrowser.anonymousId = param.substring(valueStart + 1);
            } else if (param.contains("fbid")) {
                InGameBrowser.facebookId = param.substring(valueStart + 1);
            } else if (param.contains("gliveusername")) {
                InGameBrowser.gliveUsername = param.substring(valueStart + 1);
            } else if (param.contains("googleid")) {
                InGameBrowser.googleId = param.substring(valueStart + 1);
            }
        }
        String encryptedIMEI = Base64.encodeToString(InGameBrowser.anonymousId.getBytes(), Base64.DEFAULT);
        String encryptedFbId = Base64.encodeToString(("facebook:" + InGameBrowser.facebookId).getBytes(), Base64.DEFAULT);
        String encryptedGliveId = Base64.encodeToString(("gllive:" + InGameBrowser.gliveUsername).getBytes(), Base64.DEFAULT);
        String encryptedGoogleId = Base64.encodeToString(("google:" + InGameBrowser.googleId).getBytes(), Base64.DEFAULT);
        InGameBrowser.currentCategory = ctg;

        // The full URL decides the view: ctg=SUPPORT opens customer care, ctg=BANNED opens its ban
        // variant with type 1, and anything else loads the URL in the in-game browser.
        if (url.contains("ctg=SUPPORT")) {
            InGameBrowser.showCustomerCare();
        } else if(url.contains("ctg=BANNED")) {
            InGameBrowser.showCustomerCareWithBANType(1);
        } else {
            InGameBrowser.showInGameBrowserWithUrl(url);
        }
    }

    public static void sOpenInGameBrowser(int ctg, String url) {
        instance.openBrowserWithParams(ctg, url);
    }

	/**
	 * Ignores null or empty URLs; when no installed app can view the URL, it shows a centred long
	 * toast with the notice image and message on the UI thread.
	 */
	public void openExternalUrl(final String url)
	{
        if(url == null || url.length() <= 0) return;
        try{
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if(intent.resolveActivity(getPackageManager()) != null) {
                MainActivity.instance.startActivity(intent);
            }else{
                instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LayoutInflater inflater = getLayoutInflater();
                        View layout = inflater.inflate(R.layout.toast_layout,(ViewGroup) findViewById(R.id.toast_layout_root));
                        ImageView image = (ImageView) layout.findViewById(R.id.image);
                        image.setImageResource(R.drawable.notice);
                        TextView text = (TextView) layout.findViewById(R.id.text);
                        text.setText(R.string.msg_not_access_browser);
                        Toast toast = new Toast(MainActivity.instance.getApplicationContext());
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.setDuration(Toast.LENGTH_LONG);
                        toast.setView(layout);
                        toast.show();
                    }
                });
            }
        } catch (Exception e){
            e.printStackTrace();
        }
	}

    /**
     * Set in onCreate; the input method service for hiding the keyboard is fetched through it.
     */
    private static Context appContext;
    public static int GetScreenWidth(){
        return screenWidth;
    }
    public static int GetScreenHeight(){
        return screenHeight;
    }
    /**
     * Ordinals form the Message.what protocol for messageHandler, from MSG_CREATE_EDIT at 0 to
     * MSG_SET_EDIT_MAX at 4, so reordering the constants changes what senders trigger.
     */
    enum MainThreadMsgType
    {
        MSG_CREATE_EDIT,
        MSG_REMOVE_EDIT,
        MSG_EDIT_ON_OFF,
        MSG_SET_TEXT,
        MSG_SET_EDIT_MAX
    }
    public static void nativeCheckPath(String apath) {
        deleteDirectory(apath);
    }

    public static void nativeCrashed() {
        new RuntimeException("crashed here (native trace should follow after the Java trace)").printStackTrace();
    }

    /**
     * Built while the activity is constructed on the main thread, so every edit-view change runs
     * there. msg.what indexes values() directly, and a value outside 0 to 4 throws from
     * handleMessage.
     */
    public Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            MainThreadMsgType msgType = MainThreadMsgType.values()[msg.what];

            switch(msgType)
            {
                case MSG_CREATE_EDIT://1
                    createEditView(msg.getData());
                    break;
                case MSG_REMOVE_EDIT://2
                    removeEditView(msg.arg1);
                    break;
                case MSG_EDIT_ON_OFF://3
                    updateEditView(msg.getData());
                    break;
                case MSG_SET_TEXT://4
                    setEditText(msg.getData());
                    break;
                case MSG_SET_EDIT_MAX://5
                    setEditMaxLength(msg.arg1,msg.arg2);
                    break;
                default:
                    break;
            }
        }  
    };
    /**
     * Replaces any existing filters with a single length limit; a missing view or an unready
     * overlay is ignored.
     */
    private void setEditMaxLength(int id,int length){
        if(!isOverlayReady()) return;
        try{
            EditText edit=(EditText) overlayLayout.findViewById(id);
            if(edit!=null)
                edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Uses bundle keys "id" and "msg", and forces the text colour to black before setting the
     * text.
     */
    private void setEditText(Bundle b)
    {
        if(!isOverlayReady())return;
        try {
            int id=b.getInt("id");
            String msg=b.getString("msg");

            EditText thisEdit=(EditText) overlayLayout.findViewById(id);
            if(thisEdit!=null)
            {
                thisEdit.setTextColor(Color.parseColor("#000000"));
                thisEdit.setText(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    private void removeEditView(int id)
    {
        if(!isOverlayReady())return;
        try {
            View v=overlayLayout.findViewById(id);
            if(v!=null)
            {
                overlayLayout.removeView(v);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Bundle keys w, h, x and y are native coordinates divided by GL2JNILib.scale and truncated,
     * so x 300 at scale 1.5 becomes 200; id becomes the view id, psd selects password and nk
     * numeric input. The field is added hidden at that position, and updateEditView shows it.
     */
    private void createEditView(Bundle b) {
        if(!isOverlayReady()) return;

        try{
            int w=(int) (b.getInt("w")/GL2JNILib.scale);
            int h=(int) (b.getInt("h")/GL2JNILib.scale);
            int x=(int) (b.getInt("x")/GL2JNILib.scale);
            int y=(int) (b.getInt("y")/GL2JNILib.scale);
            int id=b.getInt("id");
            boolean isPassword = b.getBoolean("psd");
            boolean isNumberKeyboard=b.getBoolean("nk");
            final EditText thisEdit=new EditText(this);
            thisEdit.setFocusable(true);

            if(isNumberKeyboard){
                thisEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                thisEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            else
            {
                thisEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER);
            }
            thisEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);

            // Text size is 15 when the display width is at least 1024; otherwise specific
            // manufacturer and model substrings choose 8, 10 or 20, and 11 applies to everything
            // else. The width check comes first.
            thisEdit.setTextSize(11);
            if(displayWidth >=1024)
            {
                thisEdit.setTextSize(15);
            }
            else if((manufacturerLower.indexOf("samsung")!=-1 && modelLower.indexOf("i9000")!=-1) || modelLower.indexOf("i9100")!=-1 || modelLower.indexOf("i9020")!=-1
                    || (manufacturerLower.indexOf("lg")!=-1 && modelLower.indexOf("p990")!=-1)
                    )
            {
                thisEdit.setTextSize(8);
            }
            else if((manufacturerLower.indexOf("htc")!=-1 && modelLower.indexOf("pg58100")!=-1))
            {
                thisEdit.setTextSize(10);
            }
            else if((manufacturerLower.indexOf("asus")!=-1 && modelLower.indexOf("transformer prime tf201")!=-1))
            {
                thisEdit.setTextSize(20);
            }
            thisEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
                @Override
                public void afterTextChanged(Editable s) {
                    // Caps the text at 150 characters: trimming calls setText, which fires this
                    // watcher again, but the length is then exactly 150, so nothing more changes.
                    try {
                        String text=s.toString();
                        if(text.length()>150)
                        {
                            text=text.substring(0,150);
                            thisEdit.setText(text);
                        }
                    } catch (Exception e) {}
                }
            });
            thisEdit.setBackgroundColor(android.graphics.Color.WHITE);
            thisEdit.setSingleLine();
            // Password settings are applied after the numeric ones, so a field marked both ends up
            // as password text.
            if(isPassword)
            {
                thisEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                thisEdit.setTransformationMethod(passwordTransformation);
            }
            RelativeLayout.LayoutParams relParams=new RelativeLayout.LayoutParams(w,h);
            relParams.leftMargin=x;
            relParams.topMargin=y;
            thisEdit.setId(id);
            thisEdit.setVisibility(View.INVISIBLE);
            thisEdit.setLayoutParams(relParams);
            thisEdit.setGravity(Gravity.FILL_VERTICAL);
            thisEdit.setPadding(0, 0, 0, 0);
            overlayLayout.addView(thisEdit);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Bundle keys differ from createEditView: password comes under "isPassword" and visibility
     * under "show". activeEditId is updated even when no view with that id exists.
     */
    private void updateEditView(Bundle b) {
        if(!isOverlayReady()) return;
        try {
            int id=b.getInt("id");
            int w=(int) (b.getInt("w")/GL2JNILib.scale);
            int h=(int) (b.getInt("h")/GL2JNILib.scale);
            int x=(int) (b.getInt("x")/GL2JNILib.scale);
            int y=(int) (b.getInt("y")/GL2JNILib.scale);
            boolean visible=b.getBoolean("show");
            final boolean isPassword = b.getBoolean("isPassword");
            final boolean isNumberKeyboard=b.getBoolean("nk");
            activeEditId=id;

            EditText activeEdit=(EditText) overlayLayout.findViewById(id);
            if(activeEdit!=null)
            {
                final EditText activeEditReference=activeEdit;
                // An Enter key-down hides the keyboard and clears editActive; callbacks without a
                // KeyEvent, such as the soft keyboard's done action, return false and keep the
                // default handling.
                activeEditReference.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
                    if(v!=null)
                    {
                    if(event==null)
                        return false;

                    if (event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        {
                            editActive=false;
                            InputMethodManager mgr = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            return true;
                        }
                    }
                    }
                    return false;
                    }
                });

                // The existing layout params are changed in place, and requestLayout applies the
                // new size and position.
                final RelativeLayout.LayoutParams getParams=(RelativeLayout.LayoutParams) activeEdit.getLayoutParams();

                getParams.width=w;
                getParams.height=h;
                getParams.leftMargin=x;
                getParams.topMargin=y;
                activeEdit.requestLayout();

                editActive=visible;
                TransformationMethod trans;
                // Precedence is password first, then numeric, then plain text.
                if(isPassword)
                {
                    activeEditReference.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    trans=passwordTransformation;
                }
                else if(isNumberKeyboard)
                {
                    activeEditReference.setInputType(InputType.TYPE_CLASS_NUMBER);
                    trans=HideReturnsTransformationMethod.getInstance();
                }
                else
                {
                    activeEditReference.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER);
                    trans = HideReturnsTransformationMethod.getInstance();
                }
                activeEditReference.setTransformationMethod(trans);
                int result= EditText.INVISIBLE;
                if(visible)
                    result=EditText.VISIBLE;
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // When shown, the soft keyboard is forced open only in virtual dpad mode 1; hiding
                // always closes it.
                if(visible)
                {
                    if (virtualDpadMode == 1) {
                        mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                }
                else
                {
                    mgr.hideSoftInputFromWindow(activeEditReference.getWindowToken(), 0);
                }
                activeEditReference.setVisibility(result);
                if(visible)
                {
                    activeEditReference.requestFocus();
                }
                else
                {
                    activeEditReference.clearFocus();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The overlay must also be in this activity's view tree under id 100; otherwise edit messages
     * are dropped.
     */
    private boolean isOverlayReady()
    {
        if(overlayLayout == null)
            return false;
        return findViewById(100) != null;
    }

    /**
     * Rewrites digit characters as ASCII digits one character at a time and copies all others.
     * Code points 1632 to 1641 become value - 1632, so 1635 gives "3". Ten listed code points map
     * to 0 to 9 in switch order, and a second list of ten goes through Character.getNumericValue.
     * Code 12295 gives "0". On an exception, the result built so far is returned.
     */
    public static String convertNumberToLatin(String nonLatinNumber) {
        String result = "";
        Character digitChar;
        try{
            for (int i=0;i<nonLatinNumber.length();i++) {
                digitChar = new Character(nonLatinNumber.charAt(i));
                int value = digitChar.charValue();
                
        		if(value < 1632 || value > 1641){
        			if(value == 44277 || value == 51068 || value == 51060 || value == 49340 || value == 49324 || value == 50724 || value == 50977 || value == 52832 || value == 54036 || value == 44396)
        			{
        				int valueAdded = 0;
        				switch(value)
        				{
        					case 44277: valueAdded = 0;
        								break;
        					case 51068: valueAdded = 1;
        								break;
        					case 51060: valueAdded = 2;
        								break;
        					case 49340: valueAdded = 3;
        								break;
        					case 49324: valueAdded = 4;
        								break;
        					case 50724: valueAdded = 5;
        								break;
        					case 50977: valueAdded = 6;
        								break;
        					case 52832: valueAdded = 7;
        								break;
        					case 54036: valueAdded = 8;
        								break;
        					case 44396: valueAdded = 9;
        								break;
        				}
        				result += String.valueOf(valueAdded);
                
        			}
                    else if(value == 38646 || value == 19968 || value == 20108 || value == 19977 || value == 22235 || value == 20116 || value == 20845 || value == 19971 || value == 20843 || value == 20061){
        				result += String.valueOf(Character.getNumericValue(digitChar.charValue()));
        			}
                    else if(value == 21313 || value == 49901)
                    {
                        int valueToAdd = 0;
                        // Alone, the character gives "10"; in first position it gives "1", so with
                        // a following 5 the result is "15"; in any later position it gives "0", so
                        // after a 2 it yields "20".
                        if(nonLatinNumber.length() == 1)
                            valueToAdd = 10;
                        else if(i == 0)
                            valueToAdd = 1;
                        else
                            valueToAdd = 0;
                        result += String.valueOf(valueToAdd);
                    }
                    else if(value == 12295)
        			{
        				result += String.valueOf(0);
        			} else{
                        result += Character.toString(digitChar.charValue());
                    }
                }
                else
                {
        			value = value - 1632;
        			result += String.valueOf(value);
        		}
            }
            return result;
        }
        catch(Exception e){
            return result;
        }
    }

	/**
	 * Reads system property ro.serialno by reflection with the default "unknown"; it returns null
	 * for that default or when reflection fails.
	 */
	public static String getSerial() {
        String serial = null;
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            serial = (String) get.invoke(clazz, "ro.serialno", "unknown" );
        } catch(Exception ignored) {
        }
        return !"unknown".equals(serial) ? serial : null;
    }

    public static String getDevice() {
        return android.os.Build.MANUFACTURER + "_" + android.os.Build.MODEL;
    }

    /**
     * Returns null when Device.getDeviceId throws or gives an empty value.
     */
    public static String getIMEI() {
        String id = null;
        try {
            id = Device.getDeviceId();
            if (id != null && id.length() > 0) {
                return id;
            }
        } catch (Exception e) {}
        return null;
    }

    /**
     * Base64 without line breaks of the id's bytes; null when there is no id.
     */
    public static String getCoderImei() {
        String imei = getIMEI();
        String coderImei = null;
        if (imei==null) {
            return coderImei;
        }
        coderImei = Base64.encodeToString(imei.getBytes(), Base64.NO_WRAP);
        return coderImei;
    }

    /**
     * Runs cat on /proc/cpuinfo and scans its output in 1024-byte chunks split on newlines and
     * colons. It returns the untrimmed token after a "Serial" entry if that token holds anything
     * besides zeros and spaces; otherwise, or on error, it returns null.
     */
    public static String getCPUSerial() {
        try {
            String[] cmd = { "/system/bin/cat", "/proc/cpuinfo" };
            ProcessBuilder builder = new ProcessBuilder(cmd);
            Process process = builder.start();
            InputStream inputStream = process.getInputStream();

            byte buffer[] = new byte[1024];
            while (inputStream.read(buffer) != -1) {
                String hardware = new String(buffer);
                String[] hardwares = hardware.split("\n|:");
                for (int i = 0; i < hardwares.length; i++) {
                    if (hardwares[i].trim().equals("Serial")) {
                        if (hardwares[i + 1] != null) {
                            if (!hardwares[i + 1].replace("0", "").trim().equals("")) {
                                return hardwares[i + 1];
                            }
                        }
                    }
                }
            }
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same property as getSerial but without a default; only a non-empty value other than
     * "unknown" is returned.
     */
    public static String getSerialNo() {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method getSerial = clazz.getMethod("get", String.class);
            String serial = (String) getSerial.invoke(clazz, "ro.serialno");
            if (serial.length() > 0 && !"unknown".equals(serial)) {
                return serial;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns a non-null string on every path, substituting the fixed all-zero form when the wifi
     * info is missing, empty or throws, including when wifiManager is null.
     */
    public static String getMac() {
        try {
            String macAddress = wifiManager.getConnectionInfo().getMacAddress();
            if (macAddress == null || macAddress.length() <= 0) {
                return "00:00:00:00:00:00";
            }
            return macAddress;
        } catch (Exception e) {
            return "00:00:00:00:00:00";
        }
    }

    /**
     * Returns null when the system value is empty.
     */
    public static String getAndroidID() {
        ContentResolver resolver = instance.getApplicationContext().getContentResolver();
        String androidID = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
        if (androidID.length() > 0) {
            return androidID;
        }
        return null;
    }

    public static String getFirmWare() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Tries sources in order and the first non-null wins: device id, the two serial property
     * reads, the CPU serial, the wifi MAC and finally the Android id.
     */
    public static String getIdentifier() {
        String uid = getIMEI();
        if(uid!=null)
            return uid;

        uid = getSerial();
        if(uid!=null)
            return uid;

        uid = getSerialNo();
        if(uid!=null)
            return uid;

        uid = getCPUSerial();
        if(uid!=null)
            return uid;

        uid = getMac();
        if(uid!=null)
            return uid;

        uid = getAndroidID();
        return uid;
    }

    public static String getCountry(){
        return Locale.getDefault().getCountry();
    }

    private static WifiManager wifiManager;
    /**
     * Checks substrings of the lowercased manufacturer in order: the first branch gives 1, or 7
     * for invert-touch models and 8 for one more model; then 2; then 3, or 6 when both model and
     * product match; then 4, 5 and 9; no match gives 0. A name matching several substrings takes
     * the first.
     */
    public static int getManufacture() {
        if (manufacturerLower.indexOf("motorola")!=-1)
        {
            if(isNeedInvertTouchZone())
                return 7;
            if(modelLower.indexOf("mb525")!=-1)
                return 8;
            return 1;
        }
        else if(manufacturerLower.indexOf("samsung")!=-1)
            return 2;
        else if(manufacturerLower.indexOf("htc")!=-1)
        {
            if(modelLower.indexOf("t-mobile g2")!=-1 && productLower.indexOf("htc_vision")!=-1)
            {
                return 6;
            }
            return 3;
        }
        else if(manufacturerLower.indexOf("sony")!=-1)
            return 4;
        else if(manufacturerLower.indexOf("sharp")!=-1)
            return 5;
        else if(manufacturerLower.indexOf("amazon")!=-1)
            return 9;
        return 0;
    }

    /**
     * Returns null when the package manager does not know the package.
     */
    public static String getVersionName(Context context, Class cls) {
        try {
            ComponentName cn = new ComponentName(context, cls);
            return context.getPackageManager().getPackageInfo(cn.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Uses this game's own package when none is given, and falls back to the store's web page when
     * no app handles the market scheme.
     */
    public static void startMarketAppication(String packageName) {
        if(packageName == null || packageName.isEmpty())
            packageName = "com.solsatra.android.ANMP.GloftHOHM";
        String url = "market://details?id=" + packageName;
        String webUrl = "http://play.google.com/store/apps/details?id=" + packageName;
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        PackageManager packageManager = instance.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(it, PackageManager.MATCH_DEFAULT_ONLY);

        if(list.size() == 0)
            it = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));

        instance.startActivity(it);
    }

    /**
     * For manufacturer code 5 the home screen is launched instead of calling moveTaskToBack.
     */
    public static void sendAppToBackground(){
        if(getManufacture()==5) {
            Intent startMain = new Intent(Intent.ACTION_MAIN).addCategory( Intent.CATEGORY_HOME );
            instance.startActivity(startMain);
            return;
        }
        instance.moveTaskToBack(true);
    }

    /**
     * Returns 1 for four model substrings and 0 otherwise.
     */
    public static int DisablePlaylist()
    {
      if (modelLower.indexOf("sgh-t959") != -1 || modelLower.indexOf("gt-i9000") != -1 || modelLower.indexOf("sc-02b") != -1|| modelLower.indexOf("shw-m110s") != -1)
	  {
	    return 1;
	  }
      return 0;
    }

    /**
     * Chooses the tracking call by substring of opt; any other opt is ignored.
     */
    public static void MainActivity_SendTracking(int eventType,String opt)
    {
        if(opt.indexOf("SendTracking_IGP_onNVS")!=-1){
            SendTracking.SendTracking_IGP_onNVS(eventType);
        }else if(opt.indexOf("SendTracking_REWARDS_RETRIEVE")!=-1){
            SendTracking.SendTracking_REWARDS_RETRIEVE(eventType);
        }
    }
    static public void OnBackKeyToMinimize(){
        instance.moveTaskToBack(true);
    }
    static public void popupWelcomeUser() {
        if(overlayLayout != null) {
            GLLiveActivity.popupWelcomeUser(instance, overlayLayout);
        }
    }
    static public void popupTrophy(int achievementID) {
        if(overlayLayout != null){
            TrophyPopupListener listener = new TrophyPopupListener();
            GLLiveActivity.popupTrophy(instance, overlayLayout, achievementID, listener);
        }
    }
    /**
     * createAccount takes precedence over resetPassword, and when neither is set, goto_page is
     * left out of the intent.
     */
    static public void launchGLive_new(String gginame,String trophies,String username,String password, boolean createAccount, boolean resetPassword) {
        Intent intent = new Intent(instance, GLLiveActivity.class);
        intent.putExtra("gginame", gginame);
        intent.putExtra("trophies", trophies);
        intent.putExtra("username", username);
        intent.putExtra("password", password);
        if(createAccount)
            intent.putExtra("goto_page", "createaccount");
        else if(resetPassword)
            intent.putExtra("goto_page", "resetpassword");
        instance.startActivity(intent);
    }

    static public void setMPLogout(){
        GLLiveActivity.setMPLogout();
    }

    /**
     * Negative languages are clamped to 0 and remembered in launchLanguage; the portrait flag is
     * always false.
     */
    static public void launchIGP(int language){
        if(language<0)language=0;
        launchLanguage=language;
        Intent intentOpenIGP=new Intent(instance, IGPFreemiumActivity.class);
        intentOpenIGP.putExtra("language",language);
        intentOpenIGP.putExtra("isPortrait",false);
        instance.startActivity(intentOpenIGP);
    }

    /**
     * Like setTouchpadPointer, but it goes through glView's root and has no gameStarted check; a
     * null glView throws and the error is logged.
     */
    static public void setProcessTouchpadAsPointer(boolean synthetic){
        try{
            View v=instance.glView.getRootView();
            if(v!=null)
            {
                ViewParent parent=v.getParent();
                if(parent!=null)
                {
                    processTouchpadAsPointer(0, parent, synthetic);
                    return;
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void openBrowser(String url){
        instance.openExternalUrl(url);
    }

    public static String getGLiveUsername(){
        return GLLiveActivity.getUsername();
    }

    public static String getGLivePassword(){
        return GLLiveActivity.getPassword();
    }

    public static float getCameraSpeedTouchpad() {
        return cameraSpeedTouchpad;
    }

    public static float getHeroSpeedTouchpad() {
        return heroSpeedTouchpad;
    }

    public static boolean isTouchpadAreaLeftTouched() {
        return touchpadLeftTouched;
    }

    public static boolean isTouchpadAreaRightTouched() {
        return touchpadRightTouched;
    }
    /**
     * Passed to popupTrophy; success is logged under tag GLLiveTrophy, and errors do nothing.
     */
    public static class TrophyPopupListener implements GLLiveActivity.TrophyCallback {
        public TrophyPopupListener() {

        }

        @Override
        public void onTrophySuccess(Activity activity, int trophyId) {
            String msg = "show TrophyNotify success, id = " + trophyId;
            Log.v("GLLiveTrophy", msg);
        }

        @Override
        public void onTrophyError(Activity activity, int trophyId, String error) {

        }
    }

    /**
     * Smooths raw sensor orientation before choosing a screen orientation. Each reading refreshes
     * the auto-rotate setting and is handled only when glView exists, auto-rotate is on and native
     * allows rotation.
     */
    class OrientationSmoother extends OrientationEventListener
    {
        /**
         * Recent adjusted readings, at most five when averaged.
         */
        public Queue<Integer> orientationHistory=new LinkedList<Integer>();
        final int historyLimit=5;

        OrientationSmoother(Context context)
        {
            super(context);
            enable();
        }

        @Override
        public void onOrientationChanged(int orientation)
        {
            updateRotationSetting();
            if(glView!=null&&accelerometerRotation)
            {
                if(nativeCanRotateScreen())
                {
                    WindowManager windowManager=(WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    Display display= windowManager.getDefaultDisplay();
                    displayRotation= display.getRotation();

                    // At natural rotation 0 the reading is shifted by 270, so 90 becomes 0 and 0
                    // becomes 270.
                    if(displayRotation==Surface.ROTATION_0)
                        orientation=(orientation+270)%360;
                    orientationHistory.add(orientation);
                    int newOrientation=0;

                    if(orientationHistory.size()>0)
                    {
                        int average=0;
                        // Removing and re-adding each element once sums the queue while leaving
                        // its order unchanged.
                        for(int i=0;i<orientationHistory.size();i++){
                            int h=orientationHistory.remove().intValue();
                            average+=h;
                            orientationHistory.add(h);
                        }
                        average/=orientationHistory.size();
                        // Trims the queue to four before the next add, so each average covers at
                        // most five readings.
                        while(orientationHistory.size()>=historyLimit){
                            orientationHistory.remove();
                        }
                        // ignore readings far from the recent average
                        if(Math.abs(orientation-average)>100)
                            return;
                    }
                    // Readings from 45 to 134 pick reverse landscape; below 225 otherwise, or 315
                    // and up, keep the last request; 225 to 314 leave newOrientation at 0, which
                    // is SCREEN_ORIENTATION_LANDSCAPE. A shifted reading of 100 gives reverse
                    // landscape, and 270 gives landscape.
                    if(orientation>=45&&orientation<135)
                        newOrientation=ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    else if(orientation<225||orientation>=315)
                        newOrientation=lastRequestedOrientation;
                    // setRequestedOrientation is called only when the choice changes, so steady
                    // readings cause no repeated requests.
                    if(newOrientation!=lastRequestedOrientation)
                    {
                        setRequestedOrientation(newOrientation);
                        lastRequestedOrientation=newOrientation;
                    }
                }
            }
        }
    }

    /**
     * Filled in onCreate from the default display; only its dpi values are kept.
     */
    DisplayMetrics displayMetrics = new DisplayMetrics();
}
