/*
 * Exercises AndroidWebView through the calls the engine makes. setUp builds an activity whose
 * content is an empty RelativeLayout overlay and hands it to SUtils, AndroidUtils, GLAdsV2 and
 * TopLayer. It also resets the two recording shadows and registers the Gallery provider under the
 * media store authority. Each test creates a view with a parent id and idles the main looper after
 * calls before checking the WebView shadow and the strings ShadowAndroidWebView and
 * ShadowAndroidDevice record, each tagged with that id. MainActivity.requestedOrientation is
 * static, so it is saved before and restored after each test.
 */
package com.solsatra.glads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.aldevio.avid.library.solsatra.session.AvidAdSessionManager;
import com.moat.analytics.mobile.glft.WebAdTracker;
import com.solsatra.android.ANMP.GloftHOHM.GLUtils.SUtils;
import com.solsatra.android.ANMP.GloftHOHM.GLUtils.TopLayer;
import com.solsatra.android.ANMP.GloftHOHM.MainActivity;
import com.solsatra.android.ANMP.GloftHOHM.PackageUtils.AndroidUtils;
import com.solsatra.ingamebrowser.InGameBrowser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/** The test plays the native engine: it creates AndroidWebViews and calls what the engine calls. */
@RunWith(RobolectricTestRunner.class)
public class AndroidWebViewTest {
    private Activity activity;
    private RelativeLayout overlay;
    private int gameOrientation;

    @Before
    public void setUp() {
        // Tests overwrite this static to play the game's orientation, so the value from before is
        // kept for tearDown.
        gameOrientation = MainActivity.requestedOrientation;
        ShadowAndroidWebView.reset();
        ShadowAndroidDevice.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        overlay = new RelativeLayout(activity);
        activity.setContentView(overlay);
        SUtils.setActivity(activity);
        AndroidUtils.SetActivityRef(activity);
        // as LogoViewPlugin.onCreate hands them over
        GLAdsV2.SetActivity(activity);
        GLAdsV2.SetParentView(overlay);
        TopLayer.SetContainer(overlay);
        // Media store queries made by the file chooser reach Gallery, whose rows the tests fill.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        MainActivity.requestedOrientation = gameOrientation;
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    private AndroidWebView create(long parent) {
        // The parent value appears in every record this view makes, for example "finishLoad 7" for
        // create(7).
        AndroidWebView ad = new AndroidWebView(parent);
        idle();
        return ad;
    }

    @Test
    public void bannerLoadsBoundsShowsHidesReportsLoadsAndIsReleased() throws Exception {
        AndroidWebView ad = create(7);
        WebView web = ad.GetWebView();
        // A new ad view sits in the overlay, hidden (GONE), with JavaScript on.
        assertSame(overlay, web.getParent());
        assertEquals(View.GONE, web.getVisibility());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        ad.LoadHTMLString("<p>ad</p>", "https://ads.example/");
        idle();
        assertEquals("<p>ad</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertEquals("https://ads.example/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);

        String folder = AndroidDevice.GetCachePath() + "/glads/caches/banners/3";
        AndroidDevice.CreateDirectory(folder);
        FileWriter writer = new FileWriter(folder + "/index.html");
        writer.write("<p>cached</p>");
        writer.close();
        ad.LoadHTMLFile(folder + "/index.html");
        ad.SetBounds(10, 20, 300, 50);
        ad.SetVisible(true);
        idle();
        assertEquals("file://" + folder + "/index.html", shadowOf(web).getLastLoadedUrl());
        // SetBounds(10, 20, 300, 50) becomes left and top margins 10 and 20 and a size of 300 by
        // 50.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) web.getLayoutParams();
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertEquals(300, params.width);
        assertEquals(50, params.height);
        assertEquals(View.VISIBLE, web.getVisibility());

        // Calling the client directly shows that a page finish and an error each reach the engine
        // once, in order.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file://" + folder + "/index.html");
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://ads.example/x");
        assertEquals(List.of("finishLoad 7", "failedLoad 7"), ShadowAndroidWebView.calls);

        ad.SetVisible(false);
        idle();
        assertEquals(View.GONE, web.getVisibility());

        ad.LoadURL("https://ads.example/banner");
        idle();
        assertEquals("https://ads.example/banner", shadowOf(web).getLastLoadedUrl());

        // Release takes the view out of the overlay, drops the reference and leaves about:blank as
        // the last load.
        ad.Release();
        assertEquals(0, overlay.getChildCount());
        assertNull(ad.GetWebView());
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
    }

    private static byte[] png() {
        // An 8×8 PNG encoded at run time, used as a button image.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private View blackView() {
        // Returns the first overlay child that is not a WebView, taken as the black backing, or
        // null when there is none.
        for (int i = 0; i < overlay.getChildCount(); i++) {
            if (!(overlay.getChildAt(i) instanceof WebView))
                return overlay.getChildAt(i);
        }
        return null;
    }

    @Test
    @Config(qualifiers = "land")
    public void fullScreenAdTurnsWithABlackBackingEachTimeButtonsReachTheEngineAndDismissRestoresTheGame() {
        assertEquals(2, AndroidDevice.GetOrientation());
        // Full-screen dismissal must come back to this value, not to the activity's earlier
        // request.
        MainActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE; // the game's, as MainActivity.onCreate sets it
        AndroidWebView ad = create(8);
        WebView web = ad.GetWebView();
        // The last argument, 11, becomes the button's view id inside the web view.
        ad.AddButton(png(), 5, 6, 40, 41, 11);
        for (int round = 0; round < 2; round++) {
            // PresentFullScreen(1) requests sensor portrait. The view fills the parent, moves to
            // the top of the overlay and gets a black view behind it. The second round shows the
            // backing is added again after each dismiss.
            ad.PresentFullScreen(1);
            idle();
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
            assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, web.getLayoutParams().width);
            assertSame(web, overlay.getChildAt(overlay.getChildCount() - 1));
            assertEquals(View.VISIBLE, web.getVisibility());
            assertTrue("black view behind the turning ad, round " + round, blackView() != null);

            // Dismissal restores the game's landscape request and removes the black view.
            ad.DismissFullScreen();
            idle();
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
            assertNull(blackView());
        }

        ImageButton close = (ImageButton) web.findViewById(11);
        assertSame(web, close.getParent());
        // A click reaches the engine as "button 8 11": parent id, then button id.
        close.performClick();
        assertEquals(List.of("button 8 11"), ShadowAndroidWebView.calls);

        // RemoveButton takes it out of both the web view and the buttons map.
        ad.RemoveButton(11);
        idle();
        assertNull(web.findViewById(11));
        assertFalse(ad.buttons.containsKey(11));

        ad.Release();
        assertNull(ad.GetWebView());
        assertEquals(-1, overlay.indexOfChild(web));
    }

    @Test
    public void runAndEvaluateJavaScriptWithTheAnswerGoingBackWithItsId() {
        AndroidWebView ad = create(9);
        WebView web = ad.GetWebView();
        ad.RunJavaScript("document.body.style.color='red'");
        idle();
        // RunJavaScript loads the code as a javascript: URL.
        assertEquals("javascript:document.body.style.color='red'", shadowOf(web).getLastLoadedUrl());

        ad.EvaluateJavaScript("say(\"hi\\n\")\n+1", 4);
        idle();
        // The code is quoted with " as \", \ as \\ and a newline as \n. It is then wrapped in
        // eval, and its result goes to GLAdsV2.OnJavaScriptEvaluated along with id 4.
        assertEquals("javascript:GLAdsV2.OnJavaScriptEvaluated(eval(\"say(\\\"hi\\\\n\\\")\\n+1\"), 4);",
                shadowOf(web).getLastLoadedUrl());

        // the page answers through its "GLAdsV2" object
        ((WebViewJavaScriptInterface) shadowOf(web).getJavascriptInterface("GLAdsV2")).OnJavaScriptEvaluated("hi1", 4);
        // Recorded as "evaluated", parent id, value, then request id.
        assertEquals(List.of("evaluated 9 hi1 4"), ShadowAndroidWebView.calls);
    }

    @Test
    public void touchesLinksAndNewWindowsGoThroughTheEngine() {
        AndroidWebView ad = create(10);
        WebView web = ad.GetWebView();
        WebViewClient client = shadowOf(web).getWebViewClient();
        long now = SystemClock.uptimeMillis();
        web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // A touch down reaches the engine as "touch 10".
        assertEquals(List.of("touch 10"), ShadowAndroidWebView.calls);

        ShadowAndroidWebView.calls.clear();
        // shouldOpenURL is the engine's answer. False makes the client override the load (true),
        // and true lets the WebView load the page; both URLs are asked of the engine.
        ShadowAndroidWebView.shouldOpenURL = false;
        assertTrue(client.shouldOverrideUrlLoading(web, "https://shop.example/"));
        ShadowAndroidWebView.shouldOpenURL = true;
        assertFalse(client.shouldOverrideUrlLoading(web, "https://shop.example/ok"));
        // A mwvparams: URL is not asked of the engine. The JSON after the prefix is kept in
        // modalWebviewParams and the load is overridden.
        assertTrue(client.shouldOverrideUrlLoading(web, "mwvparams:{\"w\":1}"));
        assertEquals("{\"w\":1}", ad.modalWebviewParams);
        assertEquals(List.of("shouldOpen 10 https://shop.example/", "shouldOpen 10 https://shop.example/ok"),
                ShadowAndroidWebView.calls);

        // window.open with the modal browser: it opens with the kept params and takes the new page
        ShadowAndroidWebView.calls.clear();
        // The value set here shows up as the third field of the createWindow record.
        ShadowAndroidWebView.time = 1234;
        ad.EnableOnCreateWindow(true);
        idle();
        // Multiple windows are turned on, while universal and file access from file URLs stay off.
        assertTrue(web.getSettings().supportMultipleWindows());
        assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
        assertFalse(web.getSettings().getAllowFileAccessFromFileURLs());
        final List<Message> handed = new ArrayList<Message>();
        // Collects the transport message, to show it is sent exactly once.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handed.add(msg);
            }
        };
        WebView.WebViewTransport transport = web.new WebViewTransport();
        assertTrue(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, Message.obtain(handler, 0, transport)));
        // With the modal browser on, the record carries "ignored" in place of a URL, and
        // InGameBrowser starts with the kept params as its "url" extra.
        assertEquals(List.of("createWindow 10 1234 ignored"), ShadowAndroidWebView.calls);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InGameBrowser.class.getName(), started.getComponent().getClassName());
        assertEquals("{\"w\":1}", started.getStringExtra("url"));
        ActivityController<InGameBrowser> browser = Robolectric.buildActivity(InGameBrowser.class, started).setup();
        idle();
        assertEquals(1, handed.size());
        transport.getWebView().loadUrl("https://shop.example/offer");
        browser.pause().stop().destroy();
        // The page the browser's view loaded is reported as closed with that URL once the browser
        // is destroyed.
        assertEquals(List.of("modalResponse closed https://shop.example/offer"), ShadowAndroidDevice.calls);

        // without it, a throw-away view catches the new window's first URL for the engine
        ShadowAndroidWebView.calls.clear();
        ad.EnableOnCreateWindow(false);
        idle();
        transport = web.new WebViewTransport();
        shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, Message.obtain(handler, 0, transport));
        WebView newWindow = transport.getWebView();
        // The first page start in the throw-away view is what reaches the engine, as "createWindow
        // 10 1234" followed by the URL.
        shadowOf(newWindow).getWebViewClient().onPageStarted(newWindow, "https://shop.example/new", null);
        assertEquals(List.of("createWindow 10 1234 https://shop.example/new"), ShadowAndroidWebView.calls);
    }

    /** The media store's images: answers the newest first, filtered by "date_added >= ?" when asked. */
    public static class Gallery extends ContentProvider {
        /**
         * Static and shared across tests, so each use clears it or adds rows in the order it
         * needs.
         */
        static final List<Object[]> rows = new ArrayList<Object[]>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Rows are {id, path, seconds added}. Walking from the end gives the newest added
            // first, and a selection keeps rows whose third field is at least args[0]. The uri,
            // projection and order are ignored.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            for (int i = rows.size() - 1; i >= 0; i--) {
                if (selection == null || (Long) rows.get(i)[2] >= Long.parseLong(args[0]))
                    cursor.addRow(new Object[]{rows.get(i)[0], rows.get(i)[1]});
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static class Picked implements ValueCallback<Uri[]> {
        /**
         * Every value handed over is recorded, including null, so a cancel can be told apart from
         * no answer.
         */
        final List<Uri[]> values = new ArrayList<Uri[]>();

        @Override
        public void onReceiveValue(Uri[] value) {
            values.add(value);
        }
    }

    @Test
    public void fileInputOffersCameraOrLibraryAndTakesTheResultBack() throws Exception {
        AndroidWebView ad = create(11);
        WebView web = ad.GetWebView();

        Picked fromLibrary = new Picked();
        // Returns true and shows the "Add Photo!" chooser. Item 1 starts a pick with request code
        // 143592, whose result GLAdsV2.onActivityResult hands to the callback.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, fromLibrary, null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Add Photo!", shadowOf(dialog).getTitle());
        assertEquals("Take Photo", shadowOf(dialog).getItems()[0]);
        shadowOf(dialog).clickOnItem(1);
        assertEquals(143592, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        Uri photo = Uri.parse("content://media/external/images/media/5");
        assertTrue(GLAdsV2.onActivityResult(143592, Activity.RESULT_OK, new Intent().setData(photo)));
        assertEquals(1, fromLibrary.values.size());
        assertEquals(photo, fromLibrary.values.get(0)[0]);

        // camera on a device that hands back the picture: it is saved inside DCIM
        ShadowBuild.setModel("Nexus 5");
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
        Picked fromCamera = new Picked();
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, fromCamera, null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Intent result = new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // Request code 143591 is the camera. The bitmap under "data" is saved as a GL-prefixed
        // file in DCIM, and its URI is returned.
        assertTrue(GLAdsV2.onActivityResult(143591, Activity.RESULT_OK, result));
        File saved = new File(fromCamera.values.get(0)[0].getPath());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), saved.getParentFile());
        assertTrue(saved.getName().startsWith("GL") && saved.exists());

        // camera on another device: the newest image the gallery got since the camera started, never an older one
        // (on the clock the game's code reads)
        ShadowBuild.setModel("Pixel 7");
        Gallery.rows.clear();
        // The row is 3600 seconds old, older than the camera start, so this capture answers null.
        Gallery.rows.add(new Object[]{1, "/sdcard/DCIM/old.jpg", ShadowSystem.currentTimeMillis() / 1000 - 3600});
        Picked late = new Picked();
        FileChooser.startFileChooser(late, null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(GLAdsV2.onActivityResult(143591, Activity.RESULT_OK, new Intent()));
        assertNull(late.values.get(0));
        Picked taken = new Picked();
        FileChooser.startFileChooser(taken, null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Added after the capture started, with the current second, so the time filter finds it.
        Gallery.rows.add(new Object[]{2, "/sdcard/DCIM/new.jpg", ShadowSystem.currentTimeMillis() / 1000});
        GLAdsV2.onActivityResult(143591, Activity.RESULT_OK, new Intent());
        assertEquals("/sdcard/DCIM/new.jpg", taken.values.get(0)[0].getPath());

        // a cancelled pick answers null, a new request cancels the waiting one, other codes are not ours
        Picked cancelled = new Picked();
        Picked waiting = new Picked();
        FileChooser.startFileChooser(waiting, null);
        // Starting a second chooser answers the first with null.
        FileChooser.startFileChooser(cancelled, null);
        assertEquals(1, waiting.values.size());
        assertNull(waiting.values.get(0));
        // A cancelled camera result still counts as handled (true) and answers null.
        assertTrue(GLAdsV2.onActivityResult(143591, Activity.RESULT_CANCELED, null));
        assertNull(cancelled.values.get(0));
        // An unknown request code is not handled and returns false.
        assertFalse(GLAdsV2.onActivityResult(42, Activity.RESULT_OK, null));
    }

    @Test
    public void viewabilitySessionsStartAndEndAroundTheAdView() {
        // The static session and tracker lists are cleared so that the counts start at zero.
        AvidAdSessionManager.activeSessions.clear();
        WebAdTracker.tracking.clear();
        AndroidWebView ad = create(12);

        // The session keeps the partner name and the video flag. OnCreateWebView ties both the
        // session and the web tracker to this ad's WebView.
        AvidSDK.StartSession("solsatra", true);
        AvidSDK.OnCreateWebView(ad);
        MoatSDK.OnCreateWebView(ad);
        idle();
        assertEquals(1, AvidAdSessionManager.activeSessions.size());
        com.aldevio.avid.library.solsatra.session.a session = AvidAdSessionManager.activeSessions.get(0);
        assertEquals("solsatra", session.environment.partnerName);
        assertTrue(session.video);
        assertSame(ad.GetWebView(), session.adView.get());
        assertEquals(1, WebAdTracker.tracking.size());
        assertSame(ad.GetWebView(), WebAdTracker.tracking.get(0).view);

        // Ending the session empties the active list once the main looper has run.
        AvidSDK.EndSession();
        idle();
        assertTrue(AvidAdSessionManager.activeSessions.isEmpty());
    }
}
