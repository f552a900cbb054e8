/*
 * Runs GLLiveActivity and its static popup helpers against a local GLivePortalServer started once
 * for the class. Covers the portal URL it builds, the GLIVE JavaScript bridge, URL routing,
 * orientation and image caching from server settings, trophy and welcome banners, stored
 * credentials and the native keyboard. setUp clears the cache folder, the stored username and
 * password and the exit flag, and re-adds the known account, so no test depends on order. tearDown
 * takes every activity built through open or overlay down through pause, stop and destroy.
 * Background work is waited for with await, which idles the main looper between short sleeps.
 */
package com.solsatra.android.ANMP.GloftHOHM.GLiveHTML;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsatra.android.ANMP.GloftHOHM.DataSharing;
import com.solsatra.android.ANMP.GloftHOHM.GLUtils.Encrypter;
import com.solsatra.android.ANMP.GloftHOHM.GLUtils.SUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

// the JDK's TLS (the popup images are https) fails on Robolectric's Conscrypt provider
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class GLLiveActivityTest {
    /**
     * Shared by all tests. Its accounts, images, unlocked set, requests and orientation fields are
     * changed by tests, so tests that alter them restore them in finally blocks.
     */
    private static GLivePortalServer server;
    /**
     * Every controller built in a test, so tearDown can shut each one down.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private Application app;

    @BeforeClass
    public static void startPortal() throws Exception {
        server = GLivePortalServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SUtils.setContext(app);
        // Emptying the cache means the image checks in the orientation test pass only if this run
        // writes the files.
        for (File f : app.getCacheDir().listFiles())
            f.delete();
        // Passing null clears the stored credentials; the login test relies on getUsername then
        // returning an empty string.
        GLLiveActivity.saveUsername(null);
        GLLiveActivity.savePassword(null);
        GLLiveActivity.SetExitGlive(0);
        // Puts back the account and password that the login and banner tests sign in with.
        server.accounts.put("alice", "Secret1");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) {
            // Walks each controller back down its lifecycle, so activities and their dialogs do
            // not outlive the test.
            c.pause().stop().destroy();
        }
    }

    /** The intent MainActivity.launchGLive_new builds. */
    private static Intent launchIntent(String gginame, String trophies, String username, String password,
            boolean createAccount, boolean resetPassword) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GLLiveActivity.class);
        intent.putExtra("gginame", gginame);
        intent.putExtra("trophies", trophies);
        intent.putExtra("username", username);
        intent.putExtra("password", password);
        // goto_page is set for at most one flag, with create-account taking precedence when both
        // are true.
        if (createAccount)
            intent.putExtra("goto_page", "createaccount");
        else if (resetPassword)
            intent.putExtra("goto_page", "resetpassword");
        return intent;
    }

    private GLLiveActivity open(Intent intent) {
        // setup runs the whole start-up, so the page load and the loading dialog have happened
        // before open returns.
        ActivityController<GLLiveActivity> c = Robolectric.buildActivity(GLLiveActivity.class, intent).setup();
        started.add(c);
        return c.get();
    }

    /**
     * Depth-first search that returns the first view of the requested type, or null if there is
     * none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private static WebView webView(Activity a) {
        return find(a.findViewById(android.R.id.content), WebView.class);
    }

    private static WebViewClient client(Activity a) {
        return shadowOf(webView(a)).getWebViewClient();
    }

    /** Calls a method of the page's GLIVE bridge, as the page's script does. */
    private static void glive(Activity a, String method, Object... args) throws Exception {
        // Methods are matched by name only, so the first declared method with that name is invoked
        // with the given arguments. A name not found fails the test.
        Object bridge = shadowOf(webView(a)).getJavascriptInterface("GLIVE");
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
                return;
            }
        }
        fail("no bridge method " + method);
    }

    /** The portal URL loadPage built and loaded (the gamepad thread's javascript: calls come after it). */
    private static String portalUrl() throws Exception {
        // currentUrl is a static field, hence the null receiver in get.
        Field url = GLLiveActivity.class.getDeclaredField("currentUrl");
        url.setAccessible(true);
        return (String) url.get(null);
    }

    private static String lastUrl(Activity a) {
        // Reflects any later loadUrl, including javascript: calls, unlike portalUrl.
        return shadowOf(webView(a)).getLastLoadedUrl();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // a count of short sleeps: the sandbox's clock stands still
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i > 1500)
                fail("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private static String portalPage() {
        // The https address of the portal page. Bridge calls are checked to take effect only while
        // this page is open, not the server.base page.
        return server.secureBase + "/glive3d/?apptype=_html5";
    }

    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        // EditText and Button extend TextView, so they are excluded to keep field and button text
        // out of the banner texts.
        if (root instanceof TextView && !(root instanceof EditText) && !(root instanceof Button))
            out.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
        return out;
    }

    static class Trophies implements GLLiveActivity.TrophyCallback {
        /**
         * volatile so a write made by a callback on another thread is seen by the polling await.
         */
        volatile String result;

        @Override
        public void onTrophySuccess(Activity activity, int trophy) {
            result = "ok " + trophy;
        }

        @Override
        public void onTrophyError(Activity activity, int trophy, String error) {
            result = "error " + trophy + ": " + error;
        }
    }

    /** An Activity with the overlay layout the game hands to the popups. */
    private RelativeLayout overlay() {
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
        started.add(c);
        // The layout is the activity's content, so anything the popups add to it is visible to
        // texts and getChildCount.
        RelativeLayout overlay = new RelativeLayout(c.get());
        c.get().setContentView(overlay);
        return overlay;
    }

    @Test
    public void opensPortalWithCredentialsFromExtrasAndOffersRetryOnError() throws Exception {
        // The trophies "1,2" should reach the URL encoded as 1%2C2.
        GLLiveActivity a = open(launchIntent("12345", "1,2", "Bob", "Fjord2025", false, false));

        String url = portalUrl();
        // The URL is built on server.base and starts with the hdidfv parameter.
        assertTrue(url, url.startsWith(server.base + "/glive3d/?hdidfv="));
        assertTrue(url, url.contains("&GGI=12345&"));
        // Both credentials appear encrypted, followed by quicklogin=no, the encoded trophies, type
        // and enc=1.
        assertTrue(url, url.contains("&username=" + Encrypter.crypt("Bob") + "&password=" + Encrypter.crypt("Fjord2025")
                + "&quicklogin=no&trophies=1%2C2&type=GOOGLEMP&enc=1"));
        // the portal reads its query as servers do ('+' is a space) and gets the password back
        assertEquals("Fjord2025", Encrypter.decrypt(Uri.parse(url).getQueryParameter("password")));
        assertEquals("Bob", GLLiveActivity.getUsername());
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("Loading…", shadowOf(loading).getMessage().toString());

        // An error followed by onPageFinished must bring up the Retry/Exit dialog.
        client(a).onReceivedError(webView(a), -2, "offline", url);
        client(a).onPageFinished(webView(a), url);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Retry", error.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Exit", error.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        WebView before = webView(a);
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Retry replaces the WebView with a new one and loads the portal again.
        assertTrue(webView(a) != before && portalUrl().startsWith(server.base + "/glive3d/"));

        open(launchIntent("12345", "", null, null, true, false));   // the stored credentials, on the create-account page
        // The credentials stored by the first launch fill the username and password. The
        // create-account page adds createaccount=yes and ismplogout=yes.
        assertTrue(portalUrl(), portalUrl().contains("&username=" + Encrypter.crypt("Bob") + "&password=" + Encrypter.crypt("Fjord2025")
                + "&quicklogin=no&trophies=&createaccount=yes&ismplogout=yes&type=GOOGLEMP"));
    }

    @Test
    public void loginBridgeStoresRemembersAndClearsOnlyForThePortal() throws Exception {
        GLLiveActivity a = open(launchIntent("50168", "", null, null, false, false));
        WebView view = webView(a);

        // Bridge calls made while a page from another host is open must store nothing, so the
        // username stays empty.
        client(a).onPageStarted(view, "https://other.example/glive3d/", null);
        glive(a, "getAutoLogin", "1");
        glive(a, "getPassword", "Secret1");
        glive(a, "getUserName", "Alice");
        assertEquals("", GLLiveActivity.getUsername());

        client(a).onPageStarted(view, portalPage(), null);
        glive(a, "getAutoLogin", "1");
        glive(a, "getPassword", "Secret1");
        glive(a, "getUserName", "Alice");
        glive(a, "getUserId", "777");
        // On the portal page the name comes back lower-cased, the password is stored encrypted
        // under pass-2, and the user id goes into the GLPrefsFile preferences.
        assertEquals("alice", GLLiveActivity.getUsername());
        assertEquals(Encrypter.crypt("Secret1"), DataSharing.getSharedValue("pass-2"));
        assertEquals("777", a.getSharedPreferences("GLPrefsFile", 0).getString("user_id", null));

        // getLoginPage with "yes" clears the stored password.
        glive(a, "getLoginPage", "yes");
        assertEquals("", GLLiveActivity.getPassword());

        // getQuickLogin with "yes" finishes the activity and sets the exit flag to 1.
        glive(a, "getQuickLogin", "yes");
        await(a::isFinishing);
        assertEquals(1, GLLiveActivity.GetExitGlive());
    }

    @Test
    public void portalIsTrustedOnlyOverHttpsAndUserIdIsReadBackFromPrefs() throws Exception {
        GLLiveActivity a = open(launchIntent("50168", "", null, null, false, false));
        // The same path over plain http must not store the user id.
        client(a).onPageStarted(webView(a), server.base + "/glive3d/?apptype=_html5", null);
        glive(a, "getUserId", "555");
        assertNull(a.getSharedPreferences("GLPrefsFile", 0).getString("user_id", null));

        client(a).onPageStarted(webView(a), portalPage(), null);
        glive(a, "getUserId", "555");
        Field userId = GLLiveActivity.class.getDeclaredField("userId");
        userId.setAccessible(true);
        userId.set(null, "");   // as after a restart: only the stored id is left
        // With the in-memory id emptied, getUserId_2 has to return the id kept in GLPrefsFile.
        assertEquals("555", GLLiveActivity.getUserId_2());
    }

    @Test
    public void pageUrlsAreRoutedBySchemeAndHost() throws Exception {
        GLLiveActivity a = open(launchIntent("50168", "", null, null, false, false));
        WebView view = webView(a);
        WebViewClient c = client(a);

        // A launchable activity in another package, so a play: URL naming it starts that game.
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.other.game", "com.other.game.Main"));
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.other.game", "com.other.game.Main"),
                new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        assertTrue(c.shouldOverrideUrlLoading(view, "play:com.other.game?from=portal"));
        assertEquals("com.other.game", shadowOf(a).getNextStartedActivity().getComponent().getPackageName());

        // The redirect resource with ctg=PLAY records game id 4321. When the play: target is
        // absent, accepting the install dialog loads jumpToGame with that id.
        c.onLoadResource(view, "https://ads.portal.example/redir/?ctg=PLAY&gameid=4321&x=1");
        assertTrue(c.shouldOverrideUrlLoading(view, "play:com.absent.game"));
        AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This game is not installed. Get it now?", shadowOf(install).getMessage().toString());
        install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:jumpToGame(4321)", lastUrl(a));

        // Each pair holds the URL the page asks for and the data the VIEW intent should carry:
        // link: drops its prefix and vnd.youtube: becomes a watch URL.
        String[][] outside = {
            {"market://details?id=com.x", "market://details?id=com.x"},
            {"link:https://example.org/news", "https://example.org/news"},
            {"https://shop.portal.example/item/1", "https://shop.portal.example/item/1"},
            {"vnd.youtube:abc", "http://www.youtube.com/watch?v=abc"},
        };
        for (String[] o : outside) {
            assertTrue(c.shouldOverrideUrlLoading(view, o[0]));
            Intent i = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, i.getAction());
            assertEquals(o[1], i.getDataString());
        }

        // buy: is consumed without starting any activity or loading a new URL.
        String loaded = lastUrl(a);
        assertTrue(c.shouldOverrideUrlLoading(view, "buy:gems100"));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(loaded, lastUrl(a));

        // exit: finishes the activity and sets the exit flag to 1.
        assertTrue(c.shouldOverrideUrlLoading(view, "exit:"));
        await(a::isFinishing);
        assertEquals(1, GLLiveActivity.GetExitGlive());
    }

    @Test
    public void serverSettingsSetOrientationAndCachePopupArt() throws Exception {
        server.portrait = "YES";
        server.landscape = "NO";
        try {
            ActivityController<GLLiveActivity> c = Robolectric.buildActivity(GLLiveActivity.class,
                    launchIntent("50168", "", null, null, false, false)).create();
            started.add(c);
            GLLiveActivity a = c.get();
            await(() -> a.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Both popup images must be written to the cache directory that setUp emptied.
            assertTrue(new File(app.getCacheDir(), "GLIcon.png").exists());
            assertTrue(new File(app.getCacheDir(), "GLHeader.png").exists());
        } finally {
            // Restores the server defaults for later tests even if an await fails.
            server.portrait = "NO";
            server.landscape = "YES";
        }
    }

    @Test
    public void trophyUnlockShowsBannerAndCallsSuccess() throws Exception {
        RelativeLayout overlay = overlay();
        GLLiveActivity.saveUsername("alice");
        GLLiveActivity.savePassword("Secret1");
        Trophies cb = new Trophies();

        // The callback reports success, and the server records the unlock under user/trophy before
        // the banner text appears.
        GLLiveActivity.popupTrophy((Activity) overlay.getContext(), overlay, 7, cb);
        await(() -> cb.result != null);
        assertEquals("ok 7", cb.result);
        assertTrue(server.unlocked.contains("alice/7"));
        await(() -> texts(overlay).contains("Trophy 7 unlocked!"));
    }

    @Test
    public void trophyErrorsGiveTheReason() throws Exception {
        RelativeLayout overlay = overlay();
        Activity activity = (Activity) overlay.getContext();
        GLLiveActivity.saveUsername("alice");
        GLLiveActivity.savePassword("Secret1");
        // Marking trophy 3 as already unlocked makes the server give the failure that the callback
        // passes on.
        server.unlocked.add("alice/3");
        Trophies cb = new Trophies();

        GLLiveActivity.popupTrophy(activity, overlay, 3, cb);
        await(() -> cb.result != null);
        assertEquals("error 3: Error: response \"0\" or null", cb.result);

        // Without the icon image the response cannot be parsed. finally puts the image back for
        // later tests.
        server.images.remove("icon.png");
        try {
            cb.result = null;
            GLLiveActivity.popupTrophy(activity, overlay, 4, cb);
            await(() -> cb.result != null);
            assertEquals("error 4: Error parsing response: header, icon or message missing", cb.result);
        } finally {
            server.images.add("icon.png");
        }
    }

    @Test
    public void welcomeBannerOnlyForAKnownLogin() throws Exception {
        RelativeLayout overlay = overlay();
        Activity activity = (Activity) overlay.getContext();
        GLLiveActivity.saveUsername("alice");
        GLLiveActivity.savePassword("wrong");
        // The request count lets await tell when the wrong-password check has reached the server.
        int asked = server.requests.size();
        GLLiveActivity.popupWelcomeUser(activity, overlay);
        await(() -> server.requests.size() > asked);
        // The extra sleep and idle give any banner time to be added before checking that none was.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(0, overlay.getChildCount());

        GLLiveActivity.savePassword("Secret1");
        GLLiveActivity.popupWelcomeUser(activity, overlay);
        await(() -> texts(overlay).contains("Welcome back, alice!"));
    }

    @Test
    public void credentialsRoundTripEncryptedLogoutMarksUrlAndBackSetsExitFlag() throws Exception {
        GLLiveActivity.saveUsername("carol");
        GLLiveActivity.savePassword("p4ss");
        // The username is stored encrypted under user-2 and read back in plain form.
        assertEquals(Encrypter.crypt("carol"), DataSharing.getSharedValue("user-2"));
        assertEquals("carol", GLLiveActivity.getUsername());
        assertEquals("p4ss", GLLiveActivity.getPassword());

        // setMPLogout empties both getters. The next portal URL ends with ismplogout=yes before
        // enc=1 and carries no username.
        GLLiveActivity.setMPLogout();
        assertEquals("", GLLiveActivity.getUsername());
        assertEquals("", GLLiveActivity.getPassword());
        GLLiveActivity a = open(launchIntent("50168", "", null, null, false, false));
        assertTrue(portalUrl().endsWith("&type=GOOGLEMP&ismplogout=yes&enc=1"));
        assertFalse(portalUrl().contains("&username="));

        // Back opens a confirmation dialog. The exit flag stays 0 until its positive button is
        // pressed.
        a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Go back to the game?", shadowOf(confirm).getMessage().toString());
        assertEquals(0, GLLiveActivity.GetExitGlive());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, GLLiveActivity.GetExitGlive());
        await(a::isFinishing);
    }

    @Test
    public void nativeKeyboardSendsTheTextBackToThePage() throws Exception {
        GLLiveActivity a = open(launchIntent("50168", "", null, null, false, false));
        // Opens the native keyboard with the text "bo" for the username field. The field appears
        // only after posted UI work, hence the await.
        glive(a, "ShowKeyboard", "bo", "username", "Your name");
        ViewGroup root = a.findViewById(android.R.id.content);
        await(() -> find(root, EditText.class) != null && find(root, EditText.class).getVisibility() == View.VISIBLE
                && find(root, EditText.class).isShown());
        EditText field = find(root, EditText.class);
        assertEquals("bo", field.getText().toString());
        field.setText("bob \"b\"");
        Button done = find(root, Button.class);
        assertEquals("Done", done.getText().toString());
        done.performClick();
        ShadowLooper.idleMainLooper();
        // The typed text goes back as a JavaScript string with its quotes escaped, along with the
        // field name, and the EditText is then removed.
        assertEquals("javascript:UpdateKeyboardInput(\"bob \\\"b\\\"\", \"username\")", lastUrl(a));
        assertNull(find(root, EditText.class));
    }
}
