/*
 * Downloads a list of files one after another on its own thread. Each file is written under the
 * install path or, for .so files, under the native library path. For each entry, run builds a
 * relative path, checks that it stays inside its base directory, opens the server stream at the
 * size of any existing local file through connect, and appends to that file through openOutput.
 * Progress is split between bytesDone for finished files and bytesCurrent for the file in flight.
 * cancel clears worker, and the copy loop polls worker after each chunk.
 */
package com.solsatra.android.ANMP.GloftHOHM.installer.utils;

import com.solsatra.android.ANMP.GloftHOHM.installer.GameInstaller;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.Vector;

public class DownloadThread extends Thread{
    private final int timeoutMs = 3000;
    private final int bufferSize = 32768;
    /**
     * run sets this to the running thread; null means cancelled, and both loops in run stop when
     * they see it.
     */
    private Thread worker = null;
    private DataInputStream input;
    private FileOutputStream output = null;
    private StreamOpener opener = null;
    private boolean completed = false;
    private boolean cancelled = false;
    private boolean failed = false;
    /**
     * Bytes of files fully copied in this run; bytesCurrent holds the current file's bytes and is
     * added here when that file ends.
     */
    private long bytesDone = 0;
    private long bytesCurrent = 0;
    private String baseUrl = "";
    private String installPath = "";
    /**
     * Position in fileList of the file being fetched; it advances only after that file's copy loop
     * ends.
     */
    private int fileIndex = 0;
    private byte[] buffer = null;
    private Vector<FileEntry> fileList = null;
    private long totalSize = 0;
    private int pendingCount = 0;
    private int errorCount = 0;
    public boolean finished = false;

    public DownloadThread(String url, String path, Vector<FileEntry> list, long size) {
        baseUrl = url;
        installPath = path;
        fileIndex = 0;
        fileList = list;
        completed = false;
        cancelled = false;
        totalSize = size;
    }

    /**
     * Compares canonical forms, which resolve .. and symbolic links. The separator-terminated
     * prefix stops a sibling such as /data/gamex from passing for base /data/game, and
     * /data/game/../other/a resolves to /data/other/a and fails.
     */
    private static boolean isInsideBase(String base, String path) throws IOException {
        String basePath = new File(base + "/").getCanonicalPath();
        String targetPath = new File(path).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    /**
     * Creates the parent directory, or the path itself when it ends in /, and adds a .nomedia file
     * so Android's media scanner skips it. Returns an append-mode stream, so new bytes follow any
     * partial content. Returns null for directory paths, and also on any exception, which logs
     * error 564.
     */
    private FileOutputStream openOutput(String outputPath) {
        try {
            File file = new File(outputPath);
            String dir = outputPath.endsWith("/") ? outputPath : file.getParent();

            if (dir != null) {
                File dirFile = new File(dir);
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }

                File nomedia = new File(dir + "/.nomedia");
                if (!nomedia.exists()) {
                    nomedia.createNewFile();
                }
            }

            if (!outputPath.endsWith("/")) {
                return new FileOutputStream(file, true);
            }
        } catch (Exception e) {
            GameInstaller.addErrorNumber(564);
        }
        return null;
    }

    /**
     * Only sets flags: the thread notices after its current chunk, finishes that file's iteration,
     * and leaves the file loop with completed false.
     */
    public void cancel() {
        worker = null;
        completed = false;
        cancelled = true;
    }

    /**
     * Opens url, or baseUrl when url is the empty-string literal, starting at byte offset. If
     * opening fails, it closes the opener, waits 3 seconds, sets failed and throws, so a timeout
     * logs 561 and then 560. On success, input wraps the stream and a fresh 32 KiB buffer is
     * allocated.
     */
    public void connect(final String url, long offset) throws Exception {
        try {
            opener = new StreamOpener();
            InputStream inputStream = null;
            try {
                if (url == "")
                    inputStream = opener.openStream(this.baseUrl, offset, 0);
                else
                    inputStream = opener.openStream(url, offset, 0);
            }
            catch (SocketTimeoutException ste) {
                opener.abort();
                GameInstaller.addErrorNumber(561);
            }
            catch (Exception e) {
                GameInstaller.addErrorNumber(560);
            }

            if (inputStream == null) {
                opener.close();
                try {
                    sleep(3000);
                }
                catch (Exception e) {}
            }

            if (inputStream == null) {
                throw new Exception();
            }

            input = new DataInputStream(inputStream);

            if (input == null) {
                throw new Exception();
            }

            buffer = new byte[bufferSize];

        } catch (SocketTimeoutException e) {
            GameInstaller.addErrorNumber(561);
            opener.abort();
            failed = true;
        }catch (Exception e) {
            failed = true;
            GameInstaller.addErrorNumber(560);
            throw new Exception();
        }
    }

    public void onIdle() {
    }

    public boolean hasFailed() {
        return failed;
    }

    public boolean isCompleted() {
        return completed;
    }

    /**
     * Counts only bytes received in this run; for a resumed file, the bytes already on disk are
     * not included.
     */
    public long getBytesTotal() {
        return bytesDone + bytesCurrent;
    }

    public void resetCounters() {
        bytesDone = 0;
        bytesCurrent = 0;
    }

    @Override
    public void run () {
        worker = Thread.currentThread();
        bytesDone = 0;
        bytesCurrent = 0;
        int len;

        try {
            // These early returns skip the final assignment, so finished is left unchanged when
            // run exits here.
            if (completed || failed) {
                return;
            }

            if (cancelled) {
                return;
            }

            while (worker != null && fileIndex < fileList.size()) {

                try {
                    sleep(10);
                }
                catch (Exception e) {}

                FileEntry fileEntry = fileList.elementAt(fileIndex);

                // Sanitize path string
                String filePath = (fileEntry.getFolder()).replace(".\\\\", "").replace(".\\", "").replace("\\", "/") + "/" + fileEntry.getName();

                // If library file save it to lib path; the files after it keep the install path
                String basePath = installPath;
                if (filePath.endsWith(".so")) {
                    basePath = GameInstaller.LIBS_PATH;
                    GameInstaller.addNativeLib(fileEntry.getName());
                }

                String combinedPath =  basePath + "/" + filePath;
                // A path outside its base ends the whole run through the generic catch, which logs
                // 563.
                if (!isInsideBase(basePath, combinedPath)) {
                    throw new Exception();
                }
                File localFile = new File(combinedPath.replace("//", "/"));
                // The local length becomes the resume offset, e.g. 40000 bytes on disk means
                // connect is called with offset 40000 and the rest is appended.
                long existingBytes = localFile.exists() ? localFile.length() : 0;

                // Each file is fetched from its own path under the base url
                connect(baseUrl + "/" + filePath, existingBytes);

                output = openOutput(combinedPath);

                // Make native library executable
                if (combinedPath.endsWith(".so")) {
                    // The library file is created and made executable before any of its bytes are
                    // written.
                    File libFile = new File(combinedPath);
                    libFile.createNewFile();
                    GameInstaller.makeLibExecutable(combinedPath);
                }

                while ((len = input.read(buffer, 0, bufferSize)) > -1) {
                    output.write(buffer, 0, len);
                    bytesCurrent += len;
                    // Checked after each chunk is written, so a cancel keeps that last chunk on
                    // disk.
                    if (worker == null) {
                        completed = false;
                        cancelled = true;
                        break;
                    }
                }

                // This file's streams are closed before the next file opens its own
                output.close();
                opener.close();

                bytesDone += bytesCurrent;
                bytesCurrent = 0;
                fileIndex++;
             }

            output.close();
            input.close();
            buffer = null;

            // Set only when no cancel cleared worker during the run.
            if (worker != null) {
                completed = true;
            }

            if (opener != null) {
                opener.close();
                opener = null;
            }
        } catch (SocketTimeoutException e) {
            GameInstaller.addErrorNumber(562);
            opener.abort();
            failed = true;
        } catch (Exception e) {
            // Covers connect's rethrow and an escaping path; files already written stay on disk,
            // and fileIndex still points at the file that failed.
            GameInstaller.addErrorNumber(563);
            failed = true;
            buffer = null;

            if (opener != null) {
                opener.close();
                opener = null;
            }
        } finally {
            // The file being written and its download stream are closed on errors as well
            try {
                if (output != null) output.close();
                if (input != null) input.close();
            } catch (IOException e) {}
        }

        // Reached after a normal finish and after the errors caught above.
        finished = true;
        return;
    }
}
