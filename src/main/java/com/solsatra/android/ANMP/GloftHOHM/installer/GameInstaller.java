package com.solsatra.android.ANMP.GloftHOHM.installer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.solsatra.android.ANMP.GloftHOHM.R;
import com.solsatra.android.ANMP.GloftHOHM.installer.utils.CrcChecker;
import com.solsatra.android.ANMP.GloftHOHM.installer.utils.DownloadThread;
import com.solsatra.android.ANMP.GloftHOHM.installer.utils.FileEntry;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Started by MainActivity for result (request 100). Makes sure the game data folder holds every
 * file of res/raw/data_files with its listed size and CRCs, downloading what is missing or short
 * (resumed) from the data server with DownloadThread. Answers 1 when the data is ready, 2 when
 * the player quits (back, or Quit on the error dialog). The server's base URL is the system
 * property "installer.baseUrl"; a file is fetched from baseUrl/folder/name.
 */
public class GameInstaller extends Activity {
    public static final int RESULT_READY = 1;
    public static final int RESULT_QUIT = 2;
    // Recorded when a downloaded file does not match its listed size and CRCs.
    private static final int ERROR_CRC = 565;

    /** True while the installer runs, so MainActivity does not start a second one. */
    public static boolean sbStarted = false;
    /** Holds "SDFolder", the game data folder; Device reads it from the same file. */
    public static String mPreferencesName = "MainActivityPrefs";
    /** Where DownloadThread puts ".so" files. */
    public static String LIBS_PATH = "";
    /**
     * Static, so shared by every installer instance. errorNumbers is cleared at the start of each
     * check, so the dialog lists only the latest pass.
     */
    private static final Vector<Integer> errorNumbers = new Vector<Integer>();
    private static final Vector<String> nativeLibs = new Vector<String>();

    private ProgressBar progress;
    private String sdFolder;
    private String baseUrl;
    /**
     * Written by the worker thread and read by answer() on the UI thread to cancel the running
     * download.
     */
    private volatile DownloadThread download = null;
    /**
     * Set on the UI thread and read by the worker, which then stops without showing an error.
     */
    private volatile boolean quit = false;

    public static void addErrorNumber(int number) {
        errorNumbers.add(number);
    }

    public static void addNativeLib(String name) {
        nativeLibs.add(name);
    }

    public static void makeLibExecutable(String path) {
        // The false argument grants execute permission to everyone, not just the owner.
        new File(path).setExecutable(true, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sbStarted = true;
        // Set before any check, because localFile puts ".so" files under it.
        LIBS_PATH = getFilesDir().getAbsolutePath() + "/lib";
        baseUrl = System.getProperty("installer.baseUrl", "");

        progress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progress.setMax(100);
        setContentView(progress);

        // A stored folder wins. On first run, app-specific external storage is used, or internal
        // storage when external is unavailable (getExternalFilesDir then returns null).
        sdFolder = getSharedPreferences(mPreferencesName, MODE_PRIVATE).getString("SDFolder", "");
        if (sdFolder.length() == 0) {
            File dir = getExternalFilesDir(null);
            sdFolder = (dir != null ? dir : getFilesDir()).getAbsolutePath();
        }
        startCheck();
    }

    @Override
    public void onBackPressed() {
        answer(RESULT_QUIT);
    }

    private void startCheck() {
        // Cleared before the worker starts so a retry does not repeat the previous errors.
        errorNumbers.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                checkAndDownload();
            }
        }).start();
    }

    /** Runs off the UI thread: checks every listed file, fetches the ones that fail, checks again. */
    private void checkAndDownload() {
        Vector<FileEntry> needed = new Vector<FileEntry>();
        // Bytes still to fetch. Example: a 10,000,000-byte file with 4,000,000 bytes on disk adds
        // 6,000,000. A deleted file has length 0, so it adds its full size.
        long total = 0;
        for (FileEntry entry : readFileList()) {
            if (isValid(entry))
                continue;
            File file = localFile(entry);
            // A full-size (or longer) file with a bad CRC can't be resumed: fetch it again.
            if (file.length() >= entry.getSize())
                file.delete();
            needed.add(entry);
            total += entry.getSize() - file.length();
        }
        long done = 0;
        for (FileEntry entry : needed) {
            Vector<FileEntry> one = new Vector<FileEntry>();
            one.add(entry);
            // One thread per file, so each file is checked and reported before the next one
            // starts.
            download = new DownloadThread(baseUrl, sdFolder, one, entry.getSize());
            download.start();
            while (download.isAlive()) {
                // Example: total 6,000,000, done 2,000,000, current thread 1,000,000 gives 50. An
                // empty needed list skips this loop, so total is never divided by when it is 0.
                final int percent = (int) ((done + download.getBytesTotal()) * 100 / total);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setProgress(percent);
                    }
                });
                try {
                    // Polls about ten times a second. An interrupt only ends this wait early; the
                    // loop goes on while the thread lives.
                    download.join(100);
                } catch (InterruptedException e) {}
            }
            // Checked after the thread ends. When answer() cancelled it, no error dialog follows.
            if (quit)
                return;
            if (download.hasFailed() || !download.isCompleted()) {
                showError();
                return;
            }
            done += download.getBytesTotal();
            // A fetched file that still fails is deleted, so a retry fetches it whole. Error 565
            // is recorded.
            if (!isValid(entry)) {
                localFile(entry).delete();
                addErrorNumber(ERROR_CRC);
                showError();
                return;
            }
        }
        // answer() finishes the activity, so it runs on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                answer(RESULT_READY);
            }
        });
    }

    /**
     * Each line holds folder, name, decimal size, then one or more hex CRCs, separated by
     * whitespace. Lines with fewer than four fields, or starting with "#", are skipped. A read or
     * parse error ends the list, keeping the entries read so far.
     */
    private Vector<FileEntry> readFileList() {
        Vector<FileEntry> list = new Vector<FileEntry>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.data_files), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length < 4 || parts[0].startsWith("#")) {
                    continue;
                }
                long[] crcs = new long[parts.length - 3];
                for (int i = 0; i < crcs.length; i++)
                    crcs[i] = Long.parseLong(parts[i + 3], 16);
                list.add(new FileEntry(parts[0], parts[1], Long.parseLong(parts[2]), crcs));
            }
            reader.close();
        } catch (Exception e) {}
        return list;
    }

    /** Same place DownloadThread writes to: ".so" files under LIBS_PATH, the rest under the data folder. */
    private File localFile(FileEntry entry) {
        String base = entry.getName().endsWith(".so") ? LIBS_PATH : sdFolder;
        return new File(base + "/" + entry.getFolder() + "/" + entry.getName());
    }

    private boolean isValid(FileEntry entry) {
        File file = localFile(entry);
        // The size is compared first, so a short or long file is rejected without reading it.
        if (!file.isFile() || file.length() != entry.getSize()) {
            return false;
        }
        CrcChecker checker = new CrcChecker(file.getPath());
        boolean valid = true;
        for (long crc : entry.getCrcs())
            valid = valid && checker.matches(crc);
        checker.close();
        return valid;
    }

    private void showError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No dialog is shown on an activity that is already finishing.
                if (!isFinishing()) {
                    new AlertDialog.Builder(GameInstaller.this)
                        .setMessage(getString(R.string.installer_error, errorNumbers.toString()))
                        .setCancelable(false)
                        .setPositiveButton(R.string.installer_retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry checks every listed file again, including ones that
                                // already passed.
                                startCheck();
                            }
                        })
                        .setNegativeButton(R.string.installer_quit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                answer(RESULT_QUIT);
                            }
                        })
                        .show();
                }
            }
        });
    }

    /** Stores the data folder when it is ready, then hands the result back to MainActivity. */
    private void answer(int result) {
        // Set before cancel so the worker sees it when the thread ends and returns quietly.
        quit = true;
        if (download != null) {
            download.cancel();
        }
        if (result == RESULT_READY) {
            // commit() writes at once, so the folder is stored before MainActivity gets the
            // result.
            getSharedPreferences(mPreferencesName, MODE_PRIVATE).edit().putString("SDFolder", sdFolder).commit();
        }
        sbStarted = false;
        setResult(result);
        finish();
    }
}
