/*
 * Picks a render scale by decrypting the first 2048 bytes of LocalConfig.cnfg in the app's files
 * directory and looking for a line that starts with "gfx_full_resolution ". If the file or that
 * line is absent, or reading fails, it falls back to a default based on the native library path.
 * watch() stores the screen size on every call, but only the first call starts a 1500 ms poll on
 * the view. Each poll compares the file's modification time, recomputes the clamped scale when it
 * changes, and shows a toast if that scale differs from GL2JNILib.scale as read when polling
 * started.
 */
package com.solsatra.android.ANMP.GloftHOHM;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;

/**
 * Picks the render scale from the game's encrypted local config and, while the
 * game runs, polls the config file's modification time to tell the player when
 * a changed resolution setting needs a restart.
 */
public final class HocRenderScale {

    private HocRenderScale() {}

    private static final int[] KEY = {
        0, 0, 0, 0
    };

    private static final int DELTA = 0x9e3779b9;
    private static final int ROUNDS = 16;

    public static final double LOW = 0.75;
    public static final double HIGH = 1f;

    /**
     * Returns LOW when the character right after the key is '0' and HIGH for any other character.
     * Example: for "a 1\ngfx_full_resolution 0", k is 4 and charAt(3) is '\n', so v is 24 and the
     * result is LOW.
     */
    public static double scale(Context ctx) {
        double fallback = defaultScale(ctx);
        try {
            String cfg = readLocalConfig(ctx);
            if (cfg == null) return fallback;
            int k = cfg.indexOf("gfx_full_resolution ");
            while (k >= 0) {
                // Only matches at the start of the text or just after a newline count, so the key
                // inside another line's text is skipped and the search resumes one character
                // later.
                if (k == 0 || cfg.charAt(k - 1) == '\n') {
                    // 20 is the length of "gfx_full_resolution ", so v is the first value
                    // character; a key at the very end of the text with no value yields HIGH.
                    int v = k + 20;
                    return (v < cfg.length() && cfg.charAt(v) == '0') ? LOW : HIGH;
                }
                k = cfg.indexOf("gfx_full_resolution ", k + 1);
            }
        } catch (Throwable ignored) {
        }
        return fallback;
    }

    /**
     * LOW on 32bit, HIGH on 64bit.
     */
    static double defaultScale(Context ctx) {
        try {
            String nativeDir = ctx.getApplicationInfo().nativeLibraryDir;
            // The choice rests only on whether the native library directory path contains "arm64".
            return nativeDir != null && nativeDir.contains("arm64") ? HIGH : LOW;
        } catch (Throwable t) {
            return LOW;
        }
    }

    // --- live settings accel ---
    private static final long POLL_MS = 1500L;
    private static boolean sStarted;
    private static long sStamp;
    private static double sApplied;
    private static int sW;
    private static int sH;

    /**
     * sW and sH are overwritten on each call so later polls clamp against the latest size.
     * sStarted is never cleared, so the poll, the first timestamp and the sApplied snapshot are
     * set up once per process.
     */
    public static void watch(final android.view.View view, int w, int h) {
        sW = w;
        sH = h;
        if (sStarted) return;
        sStarted = true;
        final android.content.Context ctx = view.getContext().getApplicationContext();
        sStamp = configStamp(ctx);
        sApplied = GL2JNILib.scale;
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    long stamp = configStamp(ctx);
                    // File.lastModified gives 0 for a missing file, so deleting or creating the
                    // config also counts as a change.
                    if (stamp != sStamp) {
                        sStamp = stamp;
                        double eff = effective(scale(ctx));
                        if (eff != sApplied) notice(ctx);
                    }
                } catch (Throwable ignored) {
                }
                // The poll reposts itself even after an exception, so a failed read does not stop
                // later checks.
                view.postDelayed(this, POLL_MS);
            }
        }, POLL_MS);
    }

    /**
     * Clamps the desired scale so the shorter screen side renders at no more than 1080 pixels.
     */
    static double effective(double want) {
        int cap = Math.min(sW, sH);
        // Below 1080 pixels no clamp applies and the desired scale is returned.
        if (cap < 1080) return want;
        // Example: a 1440x2560 screen gives cap 1440, so a wanted 1.0 becomes 1080/1440 = 0.75,
        // while a wanted 0.75 is kept; a cap of exactly 1080 leaves want unchanged.
        if (cap > 1080) want = Math.min(1080.0 / cap, want);
        return want;
    }

    static void notice(Context ctx) {
        android.widget.Toast.makeText(ctx,
                "Resolution changes after restarting the game.",
                android.widget.Toast.LENGTH_LONG).show();
    }

    public static long configStamp(Context ctx) {
        try {
            return new File(ctx.getFilesDir(), "LocalConfig.cnfg").lastModified();
        } catch (Throwable t) {
            return 0;
        }
    }

    /**
     * Reads and decrypts the local config, or returns null if the file is missing or too short.
     */
    static String readLocalConfig(Context ctx) throws Exception {
        File f = new File(ctx.getFilesDir(), "LocalConfig.cnfg");
        if (!f.isFile()) return null;

        // Exactly 2052 bytes are read; a shorter file or a stream that ends early gives null.
        int need = 2052;
        if (f.length() < need) return null;
        byte[] enc = new byte[need];
        FileInputStream in = new FileInputStream(f);
        try {
            int got = 0;
            while (got < need) {
                int n = in.read(enc, got, need - got);
                if (n < 0) break;
                got += n;
            }
            if (got < need) return null;
        } finally {
            in.close();
        }


        byte[] dec = new byte[2048];
        // Processes 256 eight-byte blocks. Each takes two big-endian words from enc at off+4 and
        // off+8, runs ROUNDS rounds that subtract in reverse order, and writes the result to dec
        // at off and off+4.
        for (int off = 0; off < 2048; off += 8) {
            int v0 = be32(enc, off + 4);
            int v1 = be32(enc, off + 8);
            int sum = 0xE3779B90;
            for (int i = 0; i < ROUNDS; i++) {
                v1 -= ((v0 << 4) + KEY[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + KEY[3]);
                v0 -= ((v1 << 4) + KEY[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + KEY[1]);
                sum -= DELTA;
            }
            putBe32(dec, off, v0);
            putBe32(dec, off + 4, v1);
        }

        // The text ends at the first zero byte, or at 2048 bytes if there is none. ISO-8859-1 maps
        // each byte to one char, so string indices match byte offsets.
        int len = 0;
        while (len < 2048 && dec[len] != 0) len++;
        return new String(dec, 0, len, "ISO-8859-1");
    }

    private static int be32(byte[] b, int i) {
        // Each byte is masked with 0xFF so sign extension does not spill into the higher bytes of
        // the word.
        return ((b[i] & 0xFF) << 24) | ((b[i + 1] & 0xFF) << 16)
                | ((b[i + 2] & 0xFF) << 8) | (b[i + 3] & 0xFF);
    }

    private static void putBe32(byte[] b, int i, int v) {
        b[i] = (byte) (v >>> 24);
        b[i + 1] = (byte) (v >>> 16);
        b[i + 2] = (byte) (v >>> 8);
        b[i + 3] = (byte) v;
    }
}
