/*
 * Checks AndroidDevice's static queries and file helpers. Before each test, setUp starts a plain
 * activity whose content is an empty RelativeLayout and hands both to SUtils and GLAdsV2. Device
 * facts are set up through Robolectric shadows (build info, locale, connectivity, memory, audio)
 * and compared with the values AndroidDevice formats from them. The cache test builds a folder
 * tree under GetCachePath and checks listing, removal and deletion. The last test checks the
 * intent, file and broadcasts produced by opening a link, saving a screenshot and pausing music.
 */
package com.solsatra.glads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Base64;
import android.widget.RelativeLayout;

import com.solsatra.android.ANMP.GloftHOHM.GLUtils.SUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

/** The test plays the native engine reading device facts and cache files through AndroidDevice. */
@RunWith(RobolectricTestRunner.class)
public class AndroidDeviceTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout overlay = new RelativeLayout(activity);
        activity.setContentView(overlay);
        SUtils.setActivity(activity);
        // as LogoViewPlugin.onCreate hands them over
        GLAdsV2.SetActivity(activity);
        GLAdsV2.SetParentView(overlay);
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type means no active network (null info); any other value installs a
        // connected NetworkInfo of that type.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void deviceFactsForAdRequests() {
        // Spaces are dropped and the two parts joined with an underscore: "Foo Inc" and "X 1" give
        // "FooInc_X1".
        ShadowBuild.setManufacturer("Foo Inc");
        ShadowBuild.setModel("X 1");
        assertEquals("FooInc_X1", AndroidDevice.GetModel());
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);
        assertEquals("fr", AndroidDevice.GetLanguage());
        // The default locale is global, so it is put back for later tests.
        Locale.setDefault(before);

        network(ConnectivityManager.TYPE_WIFI);
        assertEquals("wifi", AndroidDevice.GetConnectionType());
        network(ConnectivityManager.TYPE_MOBILE);
        assertEquals("cellular", AndroidDevice.GetConnectionType());
        network(-1);
        assertEquals("none", AndroidDevice.GetConnectionType());

        // The default portrait screen gives 1; the landscape test in AndroidWebViewTest sees 2.
        assertEquals(1, AndroidDevice.GetOrientation());
        // Under the xhdpi qualifier the scale factor is 0.5, and logical density is the x DPI
        // divided by 160.
        assertEquals(0.5f, AndroidDevice.GetDIPScaleFactor(), 0.001f);
        assertEquals(AndroidDevice.GetScreenXDPI() / 160f, AndroidDevice.GetLogicalDensity(), 0.001f);

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 1000;
        memory.availMem = 400;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(1000f, AndroidDevice.GetTotalMemory(), 0f);
        // Used memory is total minus available: 1000 - 400 = 600.
        assertEquals(600f, AndroidDevice.GetUsedMemory(), 0f);

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audio).setStreamMaxVolume(15);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // Volume is an integer percentage of the maximum: 7 * 100 / 15 = 46. With a maximum of 0
        // the answer is 0.
        assertEquals(46, AndroidDevice.GetSoundVolume());
        shadowOf(audio).setStreamMaxVolume(0);
        assertEquals(0, AndroidDevice.GetSoundVolume());
    }

    @Test
    public void cacheFoldersAndFilesAreCreatedListedAndDeleted() throws Exception {
        String banners = AndroidDevice.GetCachePath() + "/glads/caches/banners";
        AndroidDevice.CreateDirectory(banners + "/1");
        AndroidDevice.CreateDirectory(banners + "/2");
        FileWriter writer = new FileWriter(banners + "/1/index.html");
        writer.write("<p>ad</p>");
        writer.close();
        // Folder 1 gets two files and folder 2 none, so the banners level holds only directories.
        new File(banners + "/1/gl_tracking.js").createNewFile();

        // GetChildDirectories returns bare names, not paths.
        List<String> folders = List.of(AndroidDevice.GetChildDirectories(banners));
        assertEquals(2, folders.size());
        assertTrue(folders.contains("1") && folders.contains("2"));
        assertEquals(0, AndroidDevice.GetFiles(banners).length);
        assertEquals(2, AndroidDevice.GetFiles(banners + "/1").length);
        // A missing folder gives an empty array, not null.
        assertEquals(0, AndroidDevice.GetFiles(banners + "/missing").length);

        AndroidDevice.RemoveFile(banners + "/1/gl_tracking.js");
        // RemoveFile on a directory leaves it in place, as the check below shows.
        AndroidDevice.RemoveFile(banners + "/2");
        assertArrayEquals(new String[] {"index.html"}, AndroidDevice.GetFiles(banners + "/1"));
        assertTrue(new File(banners + "/2").isDirectory());

        // DeleteDirectory removes the whole tree, including the non-empty folder 1, and leaves
        // caches empty.
        AndroidDevice.DeleteDirectory(banners);
        assertFalse(new File(banners).exists());
        assertEquals(0, new File(AndroidDevice.GetCachePath() + "/glads/caches").list().length);
    }

    @Test
    public void opensALinkOutsideSavesAScreenshotAndPausesTheMusic() throws Exception {
        AndroidDevice.LaunchBrowser("https://shop.example/");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://shop.example/", view.getDataString());

        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // The bytes go through Base64, so the saved file must match them exactly.
        AndroidDevice.SaveScreenshot(Base64.encodeToString(image, Base64.DEFAULT));
        // Exactly one file named GLCode_….png must appear in DCIM.
        File[] saved = dcim.listFiles((dir, name) -> name.startsWith("GLCode_") && name.endsWith(".png"));
        assertEquals(1, saved.length);
        assertArrayEquals(image, Files.readAllBytes(saved[0].toPath()));

        AndroidDevice.PauseUserMusic();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The first broadcast asks the media scanner for the saved file's path; the second is the
        // music service's pause command.
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", sent.get(0).getAction());
        assertEquals(saved[0].getAbsolutePath(), sent.get(0).getData().getPath());
        assertEquals("com.android.music.musicservicecommand", sent.get(1).getAction());
        assertEquals("pause", sent.get(1).getStringExtra("command"));
    }
}
