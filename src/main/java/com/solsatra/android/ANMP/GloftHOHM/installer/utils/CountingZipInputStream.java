/*
 * Wraps a ZipInputStream and exposes the byte count of its inherited inflater, meaning the
 * compressed input consumed so far.
 */
package com.solsatra.android.ANMP.GloftHOHM.installer.utils;

import java.io.InputStream;
import java.util.zip.ZipInputStream;

public class CountingZipInputStream extends ZipInputStream {
    public CountingZipInputStream(InputStream in) {
        super(in);
    }

    /** Number of compressed bytes read. */
    public long getBytesRead() {
        return inf.getBytesRead();
    }
}
