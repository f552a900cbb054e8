// Stand-in for the maker's HDIDFV library (native "generator"), which is not here: it derives a
// stable hardware id from the build's fingerprint and hardware fields.
package com.solsatra.android.hdidfv;

import android.os.Build;

import java.util.UUID;

public class HDIDFV {
    public static String getHDIDFV() {
        String seed = Build.FINGERPRINT + "|" + Build.HARDWARE + "|" + Build.BOARD + "|" + Build.MODEL;
        return UUID.nameUUIDFromBytes(seed.getBytes()).toString();
    }

    public static String getHDIDFVVersion() {
        return "stand-in";
    }
}
