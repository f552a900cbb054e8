/*
 * Robolectric tests that start the game through GameLaunch, act the way the native engine and the
 * player would, and then check what reached the engine by reading EngineRecord's ordered list of
 * recorded calls. Each test gets a fresh process in freshProcess, and restore puts back the static
 * state that tests change. The helpers build multi-pointer touches, walk view trees for TextViews
 * and WebViews, poll the main looper until a condition holds, and load an HTML pop-up onto the
 * overlay. Most tests clear EngineRecord just before the step under test, so the asserted lists
 * hold only that step's calls.
 */
package com.solsatra.android.ANMP.GloftHOHM;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.InputType;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.solsatra.android.ANMP.GloftHOHM.GLUtils.Device;
import com.solsatra.android.ANMP.GloftHOHM.GLUtils.Encrypter;
import com.solsatra.android.ANMP.GloftHOHM.GLUtils.SUtils;
import com.solsatra.android.ANMP.GloftHOHM.GLUtils.controller.NativeBridgeHIDControllers;
import com.solsatra.android.ANMP.GloftHOHM.GLUtils.controller.ShadowNativeBridgeHIDControllers;
import com.solsatra.android.ANMP.GloftHOHM.GLUtils.controller.StandardHIDControllerTest;
import com.solsatra.android.ANMP.GloftHOHM.GLiveHTML.GLLiveActivity;
import com.solsatra.android.ANMP.GloftHOHM.GLiveHTML.GLivePortalServer;
import com.solsatra.android.ANMP.GloftHOHM.installer.GameInstaller;
import com.solsatra.igp.IGPFreemiumActivity;
import com.solsatra.ingamebrowser.InGameBrowser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The engine's calls into Java (played here as the engine would make them) and the player's input. */
// the JDK's TLS (the GLive popup images are https) fails on Robolectric's Conscrypt provider
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class EngineCallsTest {
    /** A 1440x1080 landscape screen: ScaleLayout renders it at 0.75. */
    static final String BIG_SCREEN = "w1440dp-h1080dp-land-mdpi";

    /**
     * Holds the pop-up pages that showPopup writes. JUnit makes a new folder for each test and
     * deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Device's static fields as they were before setup, keyed by Field, so restore can write them
     * back after the test.
     */
    private Map<Field, Object> device;
    private Application app;

    @Before
    public void freshProcess() throws Exception {
        // The statics are captured before GameLaunch.freshProcess runs, so the snapshot holds the
        // state from before this test's setup.
        device = GameLaunch.statics(Device.class);
        GameLaunch.freshProcess();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void restore() throws Exception {
        GameLaunch.restore(device);
        // scale is static, and a BIG_SCREEN launch sets it to 0.75. Putting it back keeps later
        // tests at 1.0.
        GL2JNILib.scale = 1.0;
        // The orientation test sets canRotate and the key test registers a HID listener. Both are
        // static, so they are undone here or they would leak into the next test.
        ShadowMainActivity.canRotate = false;
        NativeBridgeHIDControllers.NativeListenerUnRegistered();
    }

    /**
     * Keeps the recorded calls that start with prefix, in the order they were made. For example,
     * "MainActivity.nativeOnKey" keeps both nativeOnKeyDown and nativeOnKeyUp. Returns an empty
     * list when nothing matches.
     */
    private static List<String> told(String prefix) {
        List<String> out = new ArrayList<String>();
        for (String call : EngineRecord.calls()) {
            if (call.startsWith(prefix)) {
                out.add(call);
            }
        }
        return out;
    }

    /**
     * xy holds x,y pairs, one pair per pointer, so n is half its length; an odd trailing value is
     * ignored by the integer division. Pointer i gets id i, so ids follow the order of the pairs.
     */
    private static MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time are 0, meta and button state 0, both precisions 1, device id 0,
        // edge flags 0 and flags 0. Only the action, pointers and touchscreen source vary.
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /**
     * Depth-first and pre-order: root itself comes first if it matches, then each child's matches
     * in child order. A non-ViewGroup root yields at most itself.
     */
    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> out = new ArrayList<T>();
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }

    /**
     * Subclasses count too, so EditTexts and Buttons inside root contribute their text as well.
     */
    private static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        for (TextView t : find(root, TextView.class)) {
            out.add(t.getText().toString());
        }
        return out;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // a count of short sleeps: the sandbox's clock stands still
        for (int i = 0; !done.getAsBoolean(); i++) {
            // i is checked before each round, so the wait fails after 1501 rounds of idling and
            // sleeping, about 30 seconds of real sleep. Each round runs the main-looper tasks that
            // background work has posted, so UI updates can land between checks.
            if (i > 1500) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** A page on disk, loaded the way the engine asks the pop-up library to. */
    private PopUpsViewComponent showPopup() throws Exception {
        // The page goes in the per-test temporary folder. Its file path becomes the URL the
        // WebView loads.
        File page = new File(folder.getRoot(), "popup.html");
        Files.write(page.toPath(), "<html><body>offer</body></html>".getBytes("UTF-8"));
        // The manager is a singleton, so every call here reuses the same component and the same
        // overlay WebView.
        PopUpsViewComponent popup = PopUpsManager.getInstance().component;
        // The 300 and 200 set here show up later as width and height in the loaded URL.
        popup.setBounds(10, 20, 300, 200);
        assertEquals(PopUpsManager.PopUpsError.E_SUCCESSFUL, popup.load(true, page.getPath(), "lang=EN"));
        WebView web = popupWebView();
        // Robolectric's WebView never finishes a load by itself, so onPageFinished is called by
        // hand with the last loaded URL. This lets the pop-up act as if the page had loaded.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        ShadowLooper.idleMainLooper();
        return popup;
    }

    private static WebView popupWebView() {
        // Fails unless the overlay holds exactly one WebView, which also shows that a second
        // showPopup reuses the existing view.
        List<WebView> webs = find(MainActivity.overlayLayout, WebView.class);
        assertEquals(1, webs.size());
        return webs.get(0);
    }

    @Test
    @Config(qualifiers = BIG_SCREEN)
    public void touchesReachTheEngineScaledWithTheirPointerIds() throws Exception {
        // BIG_SCREEN gives scale 0.75, so every coordinate below reaches the engine multiplied by
        // 0.75. For example, (400,200) becomes (300,150) and (808,608) becomes (606,456).
        MainActivity game = GameLaunch.start().get();
        assertEquals(0.75, GL2JNILib.scale, 0);
        EngineRecord.clear();

        // Puts pointer index 1 into the action's pointer-index bits, so POINTER_DOWN and
        // POINTER_UP refer to the second pointer.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        game.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 400, 200));
        game.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 400, 200, 800, 600));
        game.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 404, 208, 808, 608));
        game.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 404, 208, 808, 608));
        game.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 404, 208));
        // Down and pointer-down are both reported as 1 and moves as 2, one call per pointer.
        // Pointer-up reports only the second pointer (id 1) and up reports pointer 0, both as 0,
        // with the last positions scaled.
        assertEquals("[GL2JNILib.touchEvent(1,300,150,0), GL2JNILib.touchEvent(1,600,450,1), "
                + "GL2JNILib.touchEvent(2,303,156,0), GL2JNILib.touchEvent(2,606,456,1), "
                + "GL2JNILib.touchEvent(0,606,456,1), GL2JNILib.touchEvent(0,303,156,0)]", told("GL2JNILib.touchEvent").toString());
    }

    @Test
    public void keysGamepadsHidAndBackKeyReachTheEngine() throws Exception {
        // The keys, sticks, HID controller and back key run in this order because each block
        // relies on state left by the one before: the pad it built, the unplugged controller, and
        // the open pop-up.
        MainActivity game = GameLaunch.start().get();
        EngineRecord.clear();

        // keys: the engine hears them as gamepad keys and as key down/up
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
        // 21 is KEYCODE_DPAD_LEFT. This KeyEvent constructor attaches no InputDevice, which the
        // engine hears as "no device".
        assertEquals("[GL2JNILib.GamepadKeyEvent(no device,21,true), GL2JNILib.GamepadKeyEvent(no device,21,false)]", told("GL2JNILib.GamepadKeyEvent").toString());
        assertEquals("[MainActivity.nativeOnKeyDown(21), MainActivity.nativeOnKeyUp(21)]", told("MainActivity.nativeOnKey").toString());

        // sticks: both sticks of a pad, values inside the dead zone (flat 0.1) as 0
        InputDeviceBuilder builder = InputDeviceBuilder.newBuilder().setId(7).setName("Pad").setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);
        for (int axis : new int[] {MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ}) {
            builder.addMotionRange(axis, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0.1f, 0f, 0f);
        }
        InputDevice pad = builder.build();
        MotionEvent.PointerProperties props = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        // a batched (historical) sample, then the current one
        coords.setAxisValue(MotionEvent.AXIS_Z, -0.3f);
        coords.setAxisValue(MotionEvent.AXIS_RZ, 0.9f);
        MotionEvent stick = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] {props},
                new MotionEvent.PointerCoords[] {coords}, 0, 0, 1f, 1f, 7, 0, InputDevice.SOURCE_JOYSTICK, 0);
        // In the current sample, Y at -0.05 lies inside the 0.1 flat and reaches the engine as
        // 0.0, while X at 0.5 passes through unchanged.
        coords.setAxisValue(MotionEvent.AXIS_X, 0.5f);
        coords.setAxisValue(MotionEvent.AXIS_Y, -0.05f);
        coords.setAxisValue(MotionEvent.AXIS_Z, -1f);
        coords.setAxisValue(MotionEvent.AXIS_RZ, 0.25f);
        stick.addBatch(10, new MotionEvent.PointerCoords[] {coords}, 0);
        // Without an attached device the event would carry no motion ranges and no name. The
        // engine gets the name "Pad", and the ranges supply the flat.
        shadowOf(stick).setDevice(pad);
        EngineRecord.clear();
        game.dispatchGenericMotionEvent(stick);
        // The historical sample is sent before the current one, and each sample sends stick 0
        // (X,Y) and then stick 1 (Z,RZ).
        assertEquals("[GL2JNILib.AnalogicStickEvent(Pad,0,0.0,0.0), GL2JNILib.AnalogicStickEvent(Pad,1,-0.3,0.9), "
                + "GL2JNILib.AnalogicStickEvent(Pad,0,0.5,0.0), GL2JNILib.AnalogicStickEvent(Pad,1,-1.0,0.25)]", EngineRecord.calls().toString());

        // a HID controller the engine listens to: its buttons go through StandardHIDController only
        NativeBridgeHIDControllers.NativeListenerRegistered(1);
        StandardHIDControllerTest.plug(pad, true);
        EngineRecord.clear();
        // Device id 7 matches the plugged pad. 96 is KEYCODE_BUTTON_A, and it reaches the shadow
        // bridge as the input "96 1.0" instead of as an engine key.
        game.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 7, 0, 0, InputDevice.SOURCE_GAMEPAD));
        assertTrue(ShadowNativeBridgeHIDControllers.calls.contains("input 96 1.0"));
        assertTrue(told("MainActivity.nativeOnKeyDown").isEmpty());
        // The pad is unplugged so that the back keys below follow the ordinary key path.
        StandardHIDControllerTest.plug(pad, false);

        // back: an open HTML pop-up takes it first; with none open the engine gets it
        showPopup();
        EngineRecord.clear();
        // The first back goes to the open pop-up. The pop-up records "exit:" as asset tracking and
        // reports view state 2, the same state the pop-up test sees on closing, and the engine
        // gets no key-up.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Runs the work the pop-up has posted to the main looper, so that its engine calls are
        // recorded before the checks.
        ShadowLooper.idleMainLooper();
        assertTrue(told("MainActivity.nativeOnKeyUp").isEmpty());
        assertTrue(EngineRecord.calls().contains("PopUpsBridgeClass.OnAssetTracking(exit:)"));
        assertTrue(EngineRecord.calls().contains("PopUpsBridgeClass.OnViewState(2)"));
        // With the pop-up closed, back reaches the engine as key-up 4, KEYCODE_BACK's value.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("[MainActivity.nativeOnKeyUp(4)]", told("MainActivity.nativeOnKeyUp").toString());
    }

    // removing an EditText does not make the next id repeat a live one
    @Test
    @Config(qualifiers = BIG_SCREEN)
    public void nativeTextEntryOnTheOverlay() throws Exception {
        // The engine's coordinates are divided by the 0.75 scale to get overlay pixels. For
        // example, a width of 300 becomes 400 and a left of 150 becomes 200, as the margins below
        // confirm.
        GameLaunch.start();
        // The last two flags choose the input type: the first true gives a password field and the
        // second true gives a number field.
        int name = GL2JNILib.cbCreateEditText(300, 60, 150, 90, false, false);
        int pin = GL2JNILib.cbCreateEditText(300, 60, 150, 180, true, false);
        int age = GL2JNILib.cbCreateEditText(300, 60, 150, 270, false, true);
        // The fields are looked up only after the main looper is idled, so views created on the UI
        // thread are in place.
        ShadowLooper.idleMainLooper();

        EditText edit = MainActivity.overlayLayout.findViewById(name);
        // New fields start invisible. Only cbSetEditTextActive shows one and gives it focus.
        assertEquals(View.INVISIBLE, edit.getVisibility());
        ViewGroup.MarginLayoutParams at = (ViewGroup.MarginLayoutParams) edit.getLayoutParams();
        assertArrayEquals(new int[] {400, 80, 200, 120}, new int[] {at.width, at.height, at.leftMargin, at.topMargin});
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, ((EditText) MainActivity.overlayLayout.findViewById(pin)).getInputType());
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) MainActivity.overlayLayout.findViewById(age)).getInputType());

        GL2JNILib.cbSetEditTextActive(name, 300, 60, 150, 90, true, false, false);
        // The limit is set before the text, so "Player One" is cut to its first 5 characters,
        // "Playe".
        GL2JNILib.cbSetEditTextLengthLimit(name, 5);
        GL2JNILib.cbSetEditTextMsg(name, "Player One");
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, edit.getVisibility());
        assertTrue(edit.hasFocus());
        assertEquals("Playe", GL2JNILib.cbGetEditTextMsg(name));

        GL2JNILib.cbRemoveEditText(name);
        // A new field is created right after removing one. After idling, pin, age and next remain,
        // which is three EditTexts.
        int next = GL2JNILib.cbCreateEditText(300, 60, 150, 90, false, false);
        ShadowLooper.idleMainLooper();
        assertNull(MainActivity.overlayLayout.findViewById(name));
        assertNotEquals(pin, next);
        assertNotEquals(age, next);
        assertEquals(3, find(MainActivity.overlayLayout, EditText.class).size());
    }

    @Test
    public void deviceInfoPathsAndResourcesForTheEngine() throws Exception {
        MainActivity game = GameLaunch.start().get();

        // The shadowed model's spaces come back as underscores: "KX 9 Pro" becomes "KX_9_Pro".
        ShadowBuild.setModel("KX 9 Pro");
        MainActivity.GetPhoneInfo();
        assertEquals(Build.MANUFACTURER, MainActivity.GetPhoneManufacturer());
        assertEquals("KX_9_Pro", MainActivity.GetPhoneModel());
        // The expected value is parsed from the host's MemTotal line by keeping only its digits,
        // so "MemTotal: 8000 kB" gives 8000. Nothing is asserted if no such line exists.
        for (String line : Files.readAllLines(new File("/proc/meminfo").toPath())) {
            if (line.startsWith("MemTotal:")) {
                assertEquals(Integer.parseInt(line.replaceAll("[^0-9]", "")), MainActivity.GetPhoneMemory());
            }
        }
        assertEquals(0, MainActivity.GetTextureFormat());
        assertEquals(0, MainActivity.IsXperiaPlay());
        // 470x320 is the screen size under the class's "land" qualifier. The width in inches is
        // that pixel width divided by screenXdpi.
        assertEquals(470, MainActivity.GetScreenWidth());
        assertEquals(320, MainActivity.GetScreenHeight());
        assertEquals(470 / MainActivity.screenXdpi, MainActivity.GetScreenWidthInInch(), 0.001);
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // The locale is read at call time. A German default maps to language 2 and country
            // "DE", and the finally block restores the default for later tests.
            assertEquals(2, MainActivity.GetPhoneLanguage());
            assertEquals("DE", MainActivity.getCountry());
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals(Device.getDeviceId(), MainActivity.getIdentifier());
        // The byte forms must decode back to the same strings as their String getters.
        assertEquals(Device.getDeviceId(), new String(Device.getDeviceIdBytes()));
        assertEquals(Device.getUserAgent(), new String(Device.getUserAgentBytes()));
        // 1 GiB free on /data (GameLaunch registers it)
        assertEquals(1024f, MainActivity.CheckDiskSpaceMB(), 0);

        EngineRecord.clear();
        // setPaths gets the SD folder stored in the installer's preferences, then the files and
        // cache directories, and all three must exist afterwards.
        GL2JNILib.setupPaths();
        String sd = SUtils.getPreferenceString("SDFolder", GameInstaller.mPreferencesName);
        assertEquals("[GL2JNILib.setPaths(" + sd + "," + game.getFilesDir().getAbsolutePath() + "," + game.getCacheDir().getAbsolutePath() + ")]", EngineRecord.calls().toString());
        assertTrue(new File(sd).isDirectory() && game.getFilesDir().isDirectory() && game.getCacheDir().isDirectory());

        // A path starting with "./" is served from the test resources, so the bytes must match the
        // robolectric.properties on disk. An unknown path returns null.
        assertArrayEquals(Files.readAllBytes(new File("src/test/resources/robolectric.properties").toPath()), GL2JNILib.getResource("./robolectric.properties"));
        assertNull(GL2JNILib.getResource("/no-such-resource"));
    }

    @Test
    public void keyValueStoreRoundTripsThroughGamePrefs() throws Exception {
        MainActivity game = GameLaunch.start().get();
        // An absent key loads as null. A saved value is stored under the same key in the
        // "GamePrefs" shared preferences.
        assertNull(MainActivity.AppDatabaseLoad("best_score"));
        MainActivity.AppDatabaseSave("best_score", "4200");
        assertEquals("4200", MainActivity.AppDatabaseLoad("best_score"));
        assertEquals("4200", game.getSharedPreferences("GamePrefs", Context.MODE_PRIVATE).getString("best_score", null));
    }

    @Test
    public void linksOutOpenBrowserMarketInGameBrowserAndIgp() throws Exception {
        MainActivity game = GameLaunch.start().get();
        // Drains the activities started during launch, so each getNextStartedActivity below
        // returns only the intent from the call just before it.
        while (shadowOf(app).getNextStartedActivity() != null) { }

        // no app to open the link: the toast says so
        MainActivity.openBrowser("https://news.example/");
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(game.getString(R.string.msg_not_access_browser),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());

        // Registers a resolver for exactly this VIEW intent, so the second openBrowser finds an
        // app and starts it with the URL as data.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://news.example/"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.browser.example";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, browser);
        MainActivity.openBrowser("https://news.example/");
        assertEquals(Uri.parse("https://news.example/"), shadowOf(app).getNextStartedActivity().getData());

        // no store app: the store's web page
        MainActivity.startMarketAppication("");
        // With an empty argument, the store page is built from the game's own package name.
        assertEquals("http://play.google.com/store/apps/details?id=com.solsatra.android.ANMP.GloftHOHM",
                shadowOf(app).getNextStartedActivity().getDataString());

        // Type 5 with ctg=SUPPORT rewrites the link: the path becomes /support, ctg is replaced by
        // "5", and anonymous and fbid are carried over.
        MainActivity.sOpenInGameBrowser(5, "https://cc.example/?ctg=SUPPORT&anonymous=abc&fbid=77");
        Uri support = Uri.parse(shadowOf(app).getNextStartedActivity().getStringExtra("url"));
        assertEquals("/support", support.getPath());
        assertEquals("abc", support.getQueryParameter("anonymous"));
        assertEquals("77", support.getQueryParameter("fbid"));
        assertEquals("5", support.getQueryParameter("ctg"));
        // Type 6 with ctg=BANNED adds ban=1.
        MainActivity.sOpenInGameBrowser(6, "https://cc.example/?ctg=BANNED");
        assertEquals("1", Uri.parse(shadowOf(app).getNextStartedActivity().getStringExtra("url")).getQueryParameter("ban"));
        // Type 0 passes the URL to InGameBrowser unchanged.
        MainActivity.sOpenInGameBrowser(0, "https://news.example/?ctg=NEWS");
        Intent plain = shadowOf(app).getNextStartedActivity();
        assertEquals(InGameBrowser.class.getName(), plain.getComponent().getClassName());
        assertEquals("https://news.example/?ctg=NEWS", plain.getStringExtra("url"));

        // Language -3 reaches the IGP activity as 0, and isPortrait is false because the test runs
        // in landscape.
        MainActivity.launchIGP(-3);
        Intent igp = shadowOf(app).getNextStartedActivity();
        assertEquals(IGPFreemiumActivity.class.getName(), igp.getComponent().getClassName());
        assertEquals(0, igp.getIntExtra("language", -1));
        assertFalse(igp.getBooleanExtra("isPortrait", true));
    }

    // two SendUrl or two free-cash calls in a row send both
    @Test
    public void trackingReachesTheTrackingServer() throws Exception {
        GameLaunch.start();
        // A local server collects the request paths it receives, and await(n) waits until n have
        // arrived.
        TrackingServer server = new TrackingServer();
        try {
            // The first argument is a language index. The assertions below show that 3 gives IT, 2
            // gives DE, 1 gives FR and 4 gives SP.
            MainActivity.MainActivity_SendTracking(3, "SendTracking_IGP_onNVS");
            MainActivity.MainActivity_SendTracking(2, "SendTracking_REWARDS_RETRIEVE");
            SendTracking.onLaunchGame_trackingFreeCash(1);
            SendTracking.onLaunchGame_trackingFreeCash(4);
            List<String> got = server.await(4);
            assertEquals(4, got.size());

            // These checks assume the IGP request arrives first and the rewards request second.
            String igp = got.get(0);
            assertTrue(igp, igp.startsWith("/redir/?data=") && igp.endsWith("&enc=1"));
            // The data parameter lies between the "/redir/?data=" prefix and the "&enc=1" suffix.
            // It is decrypted back into the plain tracking query.
            String query = Encrypter.decrypt(igp.substring("/redir/?data=".length(), igp.length() - "&enc=1".length()));
            assertTrue(query, query.startsWith("from=HOHM&op=ANMP&hdidfv=" + Device.getHDIDFV() + "&game_ver=3.6.4a&ctg=Update"));
            assertTrue(query, query.contains("&lg=IT&ver=3.6.4a&"));
            assertEquals("/redir/rewards.php?action=retrieveItems&game_code=HOHM&game_ver=3.6.4a&lang=DE&hdidfv=" + Device.getHDIDFV(), got.get(1));
            // each free-cash call sends its own language
            String freeCash = got.get(2) + " " + got.get(3);
            // The order of the two free-cash requests is not fixed, so the prefix is checked on
            // one and the language parts on both joined together.
            assertTrue(freeCash, got.get(2).startsWith("/redir/ads_server.php?game_code=HOHM&hdidfv=" + Device.getHDIDFV()));
            assertTrue(freeCash, freeCash.contains("&lg=FR&game_ver=3.6.4a&os=android&igp_rev=1005&freecash=1"));
            assertTrue(freeCash, freeCash.contains("&lg=SP&game_ver=3.6.4a&os=android&igp_rev=1005&freecash=1"));

            MainActivity.SendUrl(server.base + "/ping?n=1");
            MainActivity.SendUrl(server.base + "/ping?n=2");
            got = server.await(6);
            // The two pings may arrive in either order, so both are looked for among the last two
            // requests.
            assertTrue(got.toString(), got.subList(4, 6).contains("/ping?n=1") && got.subList(4, 6).contains("/ping?n=2"));
        } finally {
            // The server is stopped in finally, so a failed assertion does not leave it running.
            server.stop();
        }
    }

    @Test
    public void htmlPopupLoadsOnTheOverlayAndRoutesItsLinks() throws Exception {
        MainActivity game = GameLaunch.start().get();
        while (shadowOf(app).getNextStartedActivity() != null) { }
        EngineRecord.clear();
        PopUpsViewComponent popup = showPopup();
        WebView web = popupWebView();
        // The page URL gets OS, width and height from setBounds, and lang from load's last
        // argument.
        assertTrue(shadowOf(web).getLastLoadedUrl().matches("file:///.*/popup\\.html\\?OS=android&width=300&height=200&lang=EN"));
        assertEquals(View.VISIBLE, web.getVisibility());
        // EngineRecord was cleared before showPopup, so the load reports only OnViewState(1).
        assertEquals("[PopUpsBridgeClass.OnViewState(1)]", EngineRecord.calls().toString());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // Plain http and https links are taken from the WebView and opened as VIEW intents. Each
        // routed link is also reported through OnAssetTracking.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://offers.example/deal"));
        assertEquals(Uri.parse("http://offers.example/deal"), shadowOf(app).getNextStartedActivity().getData());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://offers.example/secure"));
        assertEquals(Uri.parse("https://offers.example/secure"), shadowOf(app).getNextStartedActivity().getData());
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // Under a German default, which writes decimals with a comma, the value still reaches
            // the page as "0.500000". This shows the formatting does not follow the default
            // locale.
            popup.onControllerEvent2(3, 0.5);
            ShadowLooper.idleMainLooper();
            assertEquals("javascript:onControllerEvent(3, 0.500000)", shadowOf(web).getLastLoadedUrl());
        } finally {
            Locale.setDefault(locale);
        }
        // The "browser:" prefix is stripped and the rest is opened as the url extra of a started
        // activity.
        assertTrue(client.shouldOverrideUrlLoading(web, "browser:https://offers.example/terms"));
        assertEquals("https://offers.example/terms", shadowOf(app).getNextStartedActivity().getStringExtra("url"));
        // Both "goto:" and "exit:" hide the WebView and report view state 2. The pop-up is shown
        // again in between, so that exit has an open pop-up to close.
        assertTrue(client.shouldOverrideUrlLoading(web, "goto:next"));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, popupWebView().getVisibility());
        showPopup();
        web = popupWebView();
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "exit:"));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, popupWebView().getVisibility());
        assertEquals("[PopUpsBridgeClass.OnViewState(1), PopUpsBridgeClass.OnAssetTracking(http://offers.example/deal), "
                + "PopUpsBridgeClass.OnAssetTracking(https://offers.example/secure), "
                + "PopUpsBridgeClass.OnAssetTracking(browser:https://offers.example/terms), PopUpsBridgeClass.OnAssetTracking(goto:next), "
                + "PopUpsBridgeClass.OnViewState(2), PopUpsBridgeClass.OnViewState(1), PopUpsBridgeClass.OnAssetTracking(exit:), "
                + "PopUpsBridgeClass.OnViewState(2)]", EngineRecord.calls().toString());

        // a page that does not exist, and a page that fails to load
        EngineRecord.clear();
        // A missing file fails at load time and reports error 3. A load error reported by the
        // WebView client reports error 0.
        assertEquals(PopUpsManager.PopUpsError.E_FILE_NOT_VALID, popup.load(true, new File(folder.getRoot(), "none.html").getPath(), ""));
        web = popupWebView();
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_FILE_NOT_FOUND, "not found", "file:///none.html");
        assertEquals("[PopUpsBridgeClass.OnErrorMessage(3), PopUpsBridgeClass.OnErrorMessage(0)]", EngineRecord.calls().toString());
    }

    @Test
    public void gliveFromTheGame() throws Exception {
        // A local portal server that knows the account dana/Pass9 and records trophy unlocks as
        // "user/id".
        GLivePortalServer portal = GLivePortalServer.start();
        portal.accounts.put("dana", "Pass9");
        MainActivity game = GameLaunch.start().get();
        while (shadowOf(app).getNextStartedActivity() != null) { }

        // The arguments land in intent extras. With these flags, true then false, the target page
        // is "createaccount".
        MainActivity.launchGLive_new("HOHM", "1,2", "dana", "Pass9", true, false);
        Intent glive = shadowOf(app).getNextStartedActivity();
        assertEquals(GLLiveActivity.class.getName(), glive.getComponent().getClassName());
        assertEquals("HOHM|1,2|dana|Pass9|createaccount", glive.getStringExtra("gginame") + "|" + glive.getStringExtra("trophies") + "|"
                + glive.getStringExtra("username") + "|" + glive.getStringExtra("password") + "|" + glive.getStringExtra("goto_page"));

        MainActivity.setGLiveUserInfo("dana", "Pass9");
        assertEquals("dana", MainActivity.getGLiveUsername());
        assertEquals("Pass9", MainActivity.getGLivePassword());
        MainActivity.popupWelcomeUser();
        // The welcome and trophy pop-ups show text only after work that finishes off the main
        // thread, so await polls the overlay's TextViews.
        await(() -> texts(MainActivity.overlayLayout).contains("Welcome back, dana!"));
        MainActivity.popupTrophy(12);
        await(() -> texts(MainActivity.overlayLayout).contains("Trophy 12 unlocked!"));
        assertTrue(portal.unlocked.contains("dana/12"));

        // The quit flag reads back what was set. It is reset to 0 so that it does not stay set.
        MainActivity.GLiveSetQuit(1);
        assertEquals(1, MainActivity.GLiveCheckQuit());
        MainActivity.GLiveSetQuit(0);
        // Logging out leaves empty strings, not null, for both credentials.
        MainActivity.setMPLogout();
        assertEquals("", MainActivity.getGLiveUsername());
        assertEquals("", MainActivity.getGLivePassword());
    }

    @Test
    public void screenAndSystemStateReachTheEngine() throws Exception {
        ActivityController<MainActivity> controller = GameLaunch.start();
        MainActivity game = controller.get();

        // orientation: with auto-rotate on, the smoother (display at 90 degrees here) asks the engine
        // before turning the screen over
        Settings.System.putInt(game.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        // Passing false turns accelerometerRotation off even though the system setting is 1.
        MainActivity.setOrientation(false);
        assertFalse(MainActivity.accelerometerRotation);
        // The listener is private, so it is read by reflection and fed angles directly.
        android.view.OrientationEventListener smoother = ReflectionHelpers.getField(game, "orientationListener");
        int before = game.getRequestedOrientation();
        EngineRecord.clear();
        // With canRotate false, the listener asks the engine once and leaves the requested
        // orientation alone.
        smoother.onOrientationChanged(90);
        assertEquals("[MainActivity.nativeCanRotateScreen]", EngineRecord.calls().toString());
        assertEquals(before, game.getRequestedOrientation());
        ShadowMainActivity.canRotate = true;
        // Once the engine allows it, 90 degrees gives reverse landscape and 270 gives landscape.
        smoother.onOrientationChanged(90);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, game.getRequestedOrientation());
        smoother.onOrientationChanged(270);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());

        // wake lock
        assertTrue(MainActivity.keepScreenOn(true));
        assertFalse(MainActivity.keepScreenOn(true));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(MainActivity.keepScreenOn(false));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // headset (once the engine has been started again after a configuration change)
        controller.configurationChange(game.getResources().getConfiguration());
        EngineRecord.clear();
        game.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        ShadowLooper.idleMainLooper();
        assertEquals("[MainActivity.glvcSetHeadphoneState(1)]", EngineRecord.calls().toString());

        // battery low while the installer is on screen
        GameInstaller.sbStarted = true;
        try {
            game.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
            ShadowLooper.idleMainLooper();
        } finally {
            GameInstaller.sbStarted = false;
        }
        assertTrue(EngineRecord.calls().contains("GL2JNILib.stateChanged(false)"));

        // network
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With mobile and wifi both disconnected the engine sees 0, and after wifi connects and
        // the broadcast is sent again it sees 1.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(0, MainActivity.IsInternetAvaliable());
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(1, MainActivity.IsInternetAvaliable());

        // wifi
        MainActivity.enableWifi(0);
        assertEquals(0, MainActivity.isWifiEnabled());
        MainActivity.enableWifi(1);
        assertEquals(1, MainActivity.isWifiEnabled());

        MainActivity.sendAppToBackground();
        assertTrue(shadowOf(game).isTaskMovedToBack());
        // Exit finishes the activity, kills the process (recorded by ShadowProcess) and clears the
        // static instance.
        MainActivity.Exit();
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertNull(MainActivity.instance);
    }
}
