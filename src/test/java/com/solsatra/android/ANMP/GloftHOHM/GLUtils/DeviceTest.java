/*
 * Checks the device identity helpers under Robolectric, where there is no serial, no ANDROID_ID
 * and no Play services. Also checks a few SUtils helpers for override files and the airplane-mode
 * broadcast. The identity test needs an activity and an SDFolder preference before Device.init,
 * because the generated id is written under that folder. Main-looper work follows init, hence the
 * idle right after it.
 */
package com.solsatra.android.ANMP.GloftHOHM.GLUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.solsatra.android.ANMP.GloftHOHM.DataSharing;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    /**
     * A fresh folder for each test, so neither .nomedia nor the settings file carries over between
     * tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void initGivesThisMachinesIdentityAndPersistsTheGeneratedId() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SUtils.setActivity(activity);
        SUtils.setPreference("SDFolder", folder.getRoot().getPath(), "MainActivityPrefs");

        Device.init();
        ShadowLooper.idleMainLooper();

        // No serial and no ANDROID_ID here: an id is generated and kept in <SDFolder>/.nomedia.
        String id = Device.getDeviceId();
        // The generated id is 32 characters long. The same value is expected from the file, from
        // the serial-or-generated getter and in byte form.
        assertEquals(32, id.length());
        assertEquals(id, SUtils.ReadFile(new File(folder.getRoot(), ".nomedia").getPath()));
        assertEquals(id, Device.getSerialOrGeneratedId());
        assertEquals(id, new String(Device.getDeviceIdBytes()));

        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, Device.getDeviceName());
        assertEquals("3.6.4", new String(Device.getSdkVersionBytes()));
        assertEquals(activity.getApplicationContext(), SUtils.getApplicationContext());
        assertFalse(Device.getUserAgent().isEmpty());

        // The hardware id is stored encrypted in the shared values and read back from there.
        String hdidfv = Device.getHDIDFV();
        assertFalse(hdidfv.isEmpty());
        String stored = DataSharing.getSharedValue("HDIDFV");
        // The shared value holds the encrypted form, so it must differ from the plain id yet
        // decrypt back to it.
        assertNotEquals(hdidfv, stored);
        assertEquals(hdidfv, Encrypter.decrypt(stored));

        // No Play services here: the advertising id reports them missing.
        for (int i = 0; i < 100 && Device.getGoogleAdIdStatus() == -1; i++) {
            Thread.sleep(20);
        }
        assertEquals(2, Device.getGoogleAdIdStatus());
        assertTrue(Device.getGoogleAdId().isEmpty());
    }

    @Test
    public void userAgentBytesAreEmptyUntilTheUiThreadHasSetTheUserAgent() {
        // as between init on the game's thread and the UI thread's run of the task it posts
        ReflectionHelpers.setStaticField(Device.class, "userAgent", null);
        // With no user agent set, the bytes are a single zero byte rather than an empty array.
        assertArrayEquals(new byte[] {0}, Device.getUserAgentBytes());
    }

    @Test
    public void overriddenSettingIsWrittenToANewFileAndKeepsTheOtherSettings() {
        String cfg = new File(folder.getRoot(), "qaTestingConfigs.txt").getPath();
        // The file does not exist yet, so this first set has to create it.
        SUtils.setOverriddenSetting(cfg, "PRINT_QA_LOGS", "1");
        assertEquals("1", SUtils.getOverriddenSetting(cfg, "PRINT_QA_LOGS"));
        SUtils.setOverriddenSetting(cfg, "LANGUAGE_WITH_VOLUME", "true");
        // Rewriting one key must keep LANGUAGE_WITH_VOLUME, which was written in between.
        SUtils.setOverriddenSetting(cfg, "PRINT_QA_LOGS", "0");
        assertEquals("0", SUtils.getOverriddenSetting(cfg, "PRINT_QA_LOGS"));
        assertEquals("true", SUtils.getOverriddenSetting(cfg, "LANGUAGE_WITH_VOLUME"));
    }

    @Test
    public void airplaneModeBroadcastCarriesTheStateAsABoolean() {
        SUtils.setContext(RuntimeEnvironment.getApplication());
        SUtils.setAirplaneMode(true);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Checks the last broadcast sent. getBooleanExtra defaults to false, so a missing or
        // non-boolean state extra fails the check.
        assertEquals("android.intent.action.AIRPLANE_MODE", sent.get(sent.size() - 1).getAction());
        assertTrue(sent.get(sent.size() - 1).getBooleanExtra("state", false));
    }
}
