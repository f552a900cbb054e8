/*
 * Tests the plugins one at a time on a plain Activity, with its own RelativeLayout as the overlay,
 * driving them through a new PluginLifecycle host with init, onResume, onPause and
 * onActivityResult. Calls toward the engine are checked with EngineRecord, and calls to system
 * services through Robolectric's shadows. Permission requests block, so they run on their own
 * thread through ask. Meanwhile the test thread runs the main looper in await, presses dialog
 * buttons with press and returns PermissionActivity results with answer. tearDown clears the
 * advertising-id info installed by a test and Device's ad-id status, so the next test starts with
 * neither set.
 */
package com.solsatra.android.ANMP.GloftHOHM.PackageUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.provider.Settings;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.solsatra.android.ANMP.GloftHOHM.AppDetection;
import com.solsatra.android.ANMP.GloftHOHM.EngineRecord;
import com.solsatra.android.ANMP.GloftHOHM.GLUtils.Device;
import com.solsatra.android.ANMP.GloftHOHM.GLUtils.SUtils;
import com.solsatra.android.ANMP.GloftHOHM.PackageUtils.lifecycle.PluginLifecycle;
import com.solsatra.android.ANMP.GloftHOHM.R;
import com.solsatra.android.ANMP.GloftHOHM.installer.GameInstaller;
import com.solsatra.android.ANMP.GloftHOHM.utils.GoogleAnalyticsTracker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    private Activity activity;
    private RelativeLayout overlay;
    private PluginLifecycle host;

    @Before
    public void setUp() {
        // A fresh activity for each test, handed to SUtils before any plugin is created.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SUtils.setActivity(activity);
        overlay = new RelativeLayout(activity); // the game's overlay (MainActivity.overlayLayout) is a RelativeLayout
        EngineRecord.clear();
        // A new host for each test, so that every test's init creates its own plugins.
        host = new PluginLifecycle();
    }

    @After
    public void tearDown() {
        // AdvertisingIdClient.installed holds the Info a test sets for the ad-id lookup, and it is
        // static, so it is cleared here.
        AdvertisingIdClient.installed = null;
        Device.resetGoogleAdIdStatus();
    }

    /** Runs the main looper until the condition holds (the plugins' blocking calls run on another thread). */
    static void await(Callable<Boolean> condition) throws Exception {
        // a count of short sleeps: the sandbox's clock stands still
        for (int i = 0; !condition.call(); i++) {
            // With 10 ms sleeps, 1000 passes allow about 10 s of real time before failing. Each
            // pass runs the main looper so that work posted to the UI thread can make the
            // condition true.
            assertTrue("timed out", i < 1000);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void clipboardCopiesAndPastesText() {
        host.init(activity, overlay);
        // An empty clipboard pastes as an empty string, not null.
        assertEquals("", ClipboardPlugin.PasteFromClipboard());
        ClipboardPlugin.CopyToClipboard("hello game");
        // The paste is checked only after the main looper has run, so the copy must be done by
        // then.
        ShadowLooper.idleMainLooper();
        assertEquals("hello game", ClipboardPlugin.PasteFromClipboard());
    }

    /** The LogoView the overlay holds, or null. */
    private LogoView logo() {
        // Returns the first LogoView among the overlay's children.
        for (int i = 0; i < overlay.getChildCount(); i++)
            if (overlay.getChildAt(i) instanceof LogoView)
                return (LogoView) overlay.getChildAt(i);
        return null;
    }

    @Test
    public void showLogoPlacesTheLogoInTheOverlayAndCloseLogoRemovesIt() throws Exception {
        host.init(activity, overlay);
        // Resource id 0 picks the game's own logo drawable, placed at x 40 and y 25.
        LogoViewPlugin.ShowLogo(0, 40, 25);
        ShadowLooper.idleMainLooper();
        assertEquals(40f, logo().getX(), 0f);
        assertEquals(25f, logo().getY(), 0f);
        assertEquals(R.drawable.solsatra_logo, shadowOf(logo().getDrawable()).getCreatedFromResId());
        LogoViewPlugin.CloseLogo();
        ShadowLooper.idleMainLooper();
        assertNull(logo());

        // A non-zero resource id is shown as given.
        LogoViewPlugin.ShowLogo(android.R.drawable.star_on, 5, 6);
        ShadowLooper.idleMainLooper();
        assertEquals(android.R.drawable.star_on, shadowOf(logo().getDrawable()).getCreatedFromResId());
        // the game's thread may close it twice before the UI thread removes it
        Thread game = new Thread(() -> { LogoViewPlugin.CloseLogo(); LogoViewPlugin.CloseLogo(); });
        game.start();
        game.join();
        ShadowLooper.idleMainLooper();
        // Two closes in a row from another thread must leave no LogoView once the UI thread has
        // run.
        assertNull(logo());
    }

    @Test
    public void audioFocusIsAskedWhenNoOtherMusicPlaysAndGivenBackOnPause() {
        host.init(activity, overlay);
        AudioManager audio = (AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // With no other music playing, resume asks for audio focus with an AudioFocusListener.
        host.onResume();
        Object request = shadowOf(audio).getLastAudioFocusRequest();
        assertTrue(shadowOf(audio).getLastAudioFocusRequest().listener instanceof AudioFocusListener);
        host.onPause();
        // Pause gives focus back with the same listener that asked for it.
        assertSame(shadowOf(audio).getLastAudioFocusRequest().listener, shadowOf(audio).getLastAbandonedAudioFocusListener());

        shadowOf(audio).setIsMusicActive(true);
        host.onResume();
        // With music already playing, resume makes no new request, so the last request is still
        // the first one.
        assertSame(request, shadowOf(audio).getLastAudioFocusRequest());
        // Each resume told the engine whether the user's music was playing: false the first time,
        // true the second.
        assertEquals(Arrays.asList("JNIBridge.NativeUserMusicIsPlaying(false)", "JNIBridge.NativeUserMusicIsPlaying(true)"), EngineRecord.calls());
    }

    @Test
    public void systemProxyIsBypassedAndReported() throws Exception {
        // The default ProxySelector is JVM-wide, so it is saved here and put back in finally.
        ProxySelector before = ProxySelector.getDefault();
        // Proxy properties are set before init so that the plugin finds a system proxy during
        // init.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "8118");
        try {
            host.init(activity, overlay);
            assertTrue(ProxySelector.getDefault() instanceof ProxySelectorWrapper);
            // The wrapper returns NO_PROXY for a URI, so the configured proxy is bypassed.
            assertEquals(Arrays.asList(Proxy.NO_PROXY), ProxySelector.getDefault().select(new URI("http://127.0.0.1/")));
            // The details are the host, the port and a null third entry.
            assertEquals(Arrays.asList("127.0.0.1", "8118", null), Arrays.asList(AdBlockerPlugin.getProxyDetails()));

            AdBlockerPlugin.setProxyForWebview(new android.webkit.WebView(activity));
            // Configuring the WebView overwrites the proxy properties: http.proxyHost becomes
            // empty and https.proxyPort becomes "0".
            assertEquals("", System.getProperty("http.proxyHost"));
            assertEquals("0", System.getProperty("https.proxyPort"));
        } finally {
            ProxySelector.setDefault(before);
            for (String key : new String[] {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"})
                System.clearProperty(key);
        }
        // With the properties cleared, no proxy is reported.
        assertNull(AdBlockerPlugin.getProxyDetails());
    }

    @Test
    public void adIdRefreshAppDetectionAnalyticsAndQaLogFollowTheLifecycle() throws Exception {
        File sd = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sd");
        sd.mkdirs();
        // The SDFolder preference in the installer's preferences points the QA plugin at the
        // folder that holds qaTestingConfigs.txt.
        SUtils.setPreference("SDFolder", sd.getPath(), GameInstaller.mPreferencesName);
        FileWriter qa = new FileWriter(new File(sd, "qaTestingConfigs.txt"));
        qa.write("PRINT_QA_LOGS=1\n");
        qa.close();
        AdvertisingIdClient.installed = new AdvertisingIdClient.Info("ad-1", false);
        // startedActivities is static and outlives tests, so it is compared with the value before
        // init rather than with a fixed number.
        int started = ReflectionHelpers.getStaticField(GoogleAnalyticsTracker.class, "startedActivities");
        host.init(activity, overlay);
        // With PRINT_QA_LOGS=1, the first log under tag HEI must read exactly "8300".
        assertEquals("8300", ShadowLog.getLogsForTag("HEI").get(0).msg);
        assertSame(activity, ReflectionHelpers.getStaticField(AppDetection.class, "activity"));

        host.onResume();
        // The ad-id lookup finishes off the main thread, so await runs until the status is set.
        // Info("ad-1", false) gives status 0, and Info("ad-2", true) below gives status 1.
        await(() -> Device.getGoogleAdIdStatus() == 0);
        assertEquals("ad-1", Device.getGoogleAdId());
        assertEquals(started + 1, (int) ReflectionHelpers.getStaticField(GoogleAnalyticsTracker.class, "startedActivities"));
        AdvertisingIdClient.installed = new AdvertisingIdClient.Info("ad-2", true);
        // Pause brings startedActivities back to its earlier value.
        host.onPause();
        assertEquals(started, (int) ReflectionHelpers.getStaticField(GoogleAnalyticsTracker.class, "startedActivities"));
        // Each resume runs the lookup again, so the newly installed Info is picked up.
        host.onResume();
        await(() -> Device.getGoogleAdIdStatus() == 1);
        assertEquals("ad-2", Device.getGoogleAdId());
    }

    /** Runs a blocking request on its own thread, as the engine's thread calls it. */
    static FutureTask<Integer> ask(Callable<Integer> request) {
        // The FutureTask runs on a new thread, and the test later waits on get with a timeout.
        FutureTask<Integer> task = new FutureTask<Integer>(request);
        new Thread(task).start();
        return task;
    }

    /** Waits for the dialog showing the text messageId, then presses one of its buttons. */
    private void press(int messageId, int button) throws Exception {
        // The text is resolved first, and the wait lasts until the newest dialog is showing with
        // exactly that message.
        String text = activity.getString(messageId);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && text.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Runs the PermissionActivity the plugin started and hands its result back the way the game passes results on. */
    private void answer(String permission, boolean grant) throws Exception {
        // Waits until the plugin, on its own thread, has started PermissionActivity.
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, started.intent).setup().get();
        // The screen must request exactly the permission under test.
        assertEquals(permission, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // The system permission screen's intent is taken off the queue.
        shadowOf(screen).getNextStartedActivityForResult(); // the system's permission screen
        // The grant is recorded before the result, so later checks of the permission see it.
        if (grant)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        // Request code 701 goes to the screen, which must finish with result 1 for a grant or 2
        // for a denial.
        screen.onRequestPermissionsResult(701, new String[] {permission},
                new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        assertTrue(screen.isFinishing());
        assertEquals(grant ? 1 : 2, shadowOf(screen).getResultCode());
        // The result is passed to the host under the request code the plugin used, as the game
        // passes results on.
        host.onActivityResult(started.requestCode, shadowOf(screen).getResultCode(), null);
    }

    @Test
    public void permissionRequestsFollowTheDialogsAndPermissionActivity() throws Exception {
        host.init(activity, overlay);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        assertTrue(PermissionPlugin.isContactsPermissionEnabled());
        // An already-granted permission returns 1 at once, with no dialog.
        assertEquals(1, PermissionPlugin.requestContactsPermission(true));

        // explanation, denial, retry, grant
        String mic = Manifest.permission.RECORD_AUDIO;
        assertFalse(PermissionPlugin.isMicrophonePermissionEnabled());
        // The request blocks until the dialogs are answered, so it runs on its own thread.
        FutureTask<Integer> request = ask(() -> PermissionPlugin.requestMicrophonePermission(true));
        press(R.string.request_mic_permission_explanation, AlertDialog.BUTTON_POSITIVE);
        // After the first denial, the rationale flag is true, so the plugin shows the retry
        // message next.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(mic, true);
        answer(mic, false);
        press(R.string.request_mic_permission_message, AlertDialog.BUTTON_POSITIVE);
        answer(mic, true);
        assertEquals(1, (int) request.get(10, TimeUnit.SECONDS));
        assertTrue(PermissionPlugin.isMicrophonePermissionEnabled());
        // After the grant, the firstTimeAskingFor_Microphone preference reads 1.
        assertEquals(1, SUtils.getPreferenceInt("firstTimeAskingFor_Microphone", -1, "permissions"));

        // denial, cancel
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        request = ask(() -> PermissionPlugin.requestStoragePermission(true));
        press(R.string.request_storage_permission_explanation, AlertDialog.BUTTON_POSITIVE);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);
        answer(storage, false);
        // Cancelling the retry message ends the request with 0.
        press(R.string.request_storage_permission_message, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, (int) request.get(10, TimeUnit.SECONDS));

        // never ask again: the settings dialog waits for its own choice, not the earlier cancel
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(storage, false);
        // Denied with the rationale flag false, the request shows the deny-all dialog that leads
        // to settings.
        request = ask(() -> PermissionPlugin.requestStoragePermission(true));
        String denyAll = activity.getString(R.string.request_storage_permission_deny_all_message);
        await(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && denyAll.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // After 300 ms the request must still be pending, so it is waiting for this dialog's
        // choice.
        Thread.sleep(300);
        assertFalse(request.isDone());
        // The positive button opens the app's details screen in settings, and the request still
        // returns 0.
        press(R.string.request_storage_permission_deny_all_message, AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, (int) request.get(10, TimeUnit.SECONDS));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        // The firstTimeAskingFor_Storage preference reads 0 after these requests.
        assertEquals(0, SUtils.getPreferenceInt("firstTimeAskingFor_Storage", -1, "permissions"));
    }
}
