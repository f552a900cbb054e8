/*
 * Runs GameInstaller against a local GameDataServer. Each test points the installer at the server
 * through the installer.baseUrl system property, builds the activity, and steps the main looper
 * until the installer finishes or a new alert dialog appears. One test checks a full install that
 * resumes a partial file. One checks that a missing or corrupted data file ends in an error dialog
 * whose negative button quits. The last drives DownloadThread directly on a two-file list. The
 * @After hook clears the property and stops the last server.
 */
package com.solsatra.android.ANMP.GloftHOHM.installer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.solsatra.android.ANMP.GloftHOHM.installer.utils.DownloadThread;
import com.solsatra.android.ANMP.GloftHOHM.installer.utils.FileEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class GameInstallerTest {
    /**
     * The served tree holds version.txt and data/main.dat, which the tests compare byte for byte
     * after install.
     */
    private static final File SERVED = new File("stubs/engine/gamedata");
    private GameDataServer server;

    @After
    public void stopServer() {
        System.clearProperty("installer.baseUrl");
        if (server != null) {
            server.stop();
        }
    }

    /** Starts the installer the way MainActivity.startInstaller does and runs it until it finishes or shows a dialog. */
    private GameInstaller runInstaller(File served) throws Exception {
        server = new GameDataServer(served);
        // Set before the activity is built, so it is in place when the installer starts.
        System.setProperty("installer.baseUrl", server.url());
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = new Intent();
        intent.setClassName(pkg, pkg + ".installer.GameInstaller");
        GameInstaller installer = Robolectric.buildActivity(GameInstaller.class, intent).setup().get();
        // The dialog already shown before the start is kept, so the loop stops only for a
        // different, newer one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // a count of short sleeps: the sandbox's clock stands still
        for (int i = 0; i < 1500 && !installer.isFinishing() && ShadowAlertDialog.getLatestAlertDialog() == before; i++) {
            // At most 1500 rounds of 20 ms, about 30 seconds. On timeout it returns silently and
            // the assertions fail instead.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return installer;
    }

    private static File dataFolder() {
        // The app's external files folder, where the installed data must appear and whose path the
        // installer saves.
        return RuntimeEnvironment.getApplication().getExternalFilesDir(null);
    }

    @Test
    public void downloadsResumesChecksAndAnswersReady() throws Exception {
        byte[] version = Files.readAllBytes(new File(SERVED, "version.txt").toPath());
        // A partial file on disk is resumed from its length (Range request).
        dataFolder().mkdirs();
        // Only the first three bytes of version.txt are on disk. The file equals the served one
        // only if the download appends the rest from byte 3, without overwriting or duplicating.
        Files.write(new File(dataFolder(), "./version.txt").toPath(), new byte[] {version[0], version[1], version[2]});

        GameInstaller installer = runInstaller(SERVED);

        assertTrue(installer.isFinishing());
        assertEquals(GameInstaller.RESULT_READY, shadowOf(installer).getResultCode());
        assertFalse(GameInstaller.sbStarted);
        assertArrayEquals(version, Files.readAllBytes(new File(dataFolder(), "./version.txt").toPath()));
        assertArrayEquals(Files.readAllBytes(new File(SERVED, "data/main.dat").toPath()),
                Files.readAllBytes(new File(dataFolder(), "data/main.dat").toPath()));
        // The chosen folder is saved as SDFolder in MainActivityPrefs.
        assertEquals(dataFolder().getAbsolutePath(), RuntimeEnvironment.getApplication()
                .getSharedPreferences("MainActivityPrefs", 0).getString("SDFolder", ""));
    }

    @Test
    public void brokenDownloadOrBadCrcShowsErrorAndQuitAnswers2() throws Exception {
        // A temporary copy lets the loop change the served files without touching the shared tree.
        File served = Files.createTempDirectory("served").toFile();
        new File(served, "data").mkdirs();
        Files.copy(new File(SERVED, "version.txt").toPath(), new File(served, "version.txt").toPath());
        byte[] main = Files.readAllBytes(new File(SERVED, "data/main.dat").toPath());

        // First the server has no data/main.dat (404: error 560/563), then one of the right size with wrong bytes (CRC error 565).
        for (String expectedError : new String[] {"563", "565"}) {
            if (expectedError.equals("565")) {
                // XOR with 0x55 changes the first byte but keeps the length, so only the CRC check
                // can catch it.
                main[0] ^= 0x55;
                Files.write(new File(served, "data/main.dat").toPath(), main);
            }
            GameInstaller installer = runInstaller(served);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertNotNull(dialog);
            assertTrue(shadowOf(dialog).getMessage().toString().contains(expectedError));
            // Either failure must leave no data/main.dat in the data folder.
            assertFalse(new File(dataFolder(), "data/main.dat").exists());

            // The negative button quits, and the installer finishes with RESULT_QUIT.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(installer.isFinishing());
            assertEquals(GameInstaller.RESULT_QUIT, shadowOf(installer).getResultCode());
            // runInstaller builds a new server on the next pass, so this one is stopped first.
            server.stop();
        }
    }

    @Test
    public void downloadOfSeveralFilesFetchesEachAndPutsOnlyLibrariesInTheLibraryFolder() throws Exception {
        File served = Files.createTempDirectory("served").toFile();
        new File(served, "data").mkdirs();
        Files.write(new File(served, "libgame.so").toPath(), new byte[] {1, 2, 3});
        Files.copy(new File(SERVED, "data/main.dat").toPath(), new File(served, "data/main.dat").toPath());
        server = new GameDataServer(served);
        File install = Files.createTempDirectory("install").toFile();
        // LIBS_PATH is static, so it is pointed at a temporary folder before the thread is built.
        GameInstaller.LIBS_PATH = Files.createTempDirectory("lib").toString();

        // The total of 85 is the sum of the entry sizes, 3 + 82. The "." folder places libgame.so
        // at the server root.
        DownloadThread download = new DownloadThread(server.url(), install.getPath(), new Vector<FileEntry>(Arrays.asList(
                new FileEntry(".", "libgame.so", 3, new long[0]), new FileEntry("data", "main.dat", 82, new long[0]))), 85);
        // run() is called directly, so the download happens on the test thread and isCompleted can
        // be checked at once.
        download.run();
        assertTrue(download.isCompleted());
        // The .so file lands in LIBS_PATH, while main.dat goes under the install folder in its
        // "data" subfolder.
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(GameInstaller.LIBS_PATH, "libgame.so").toPath()));
        assertArrayEquals(Files.readAllBytes(new File(served, "data/main.dat").toPath()),
                Files.readAllBytes(new File(install, "data/main.dat").toPath()));
    }
}
