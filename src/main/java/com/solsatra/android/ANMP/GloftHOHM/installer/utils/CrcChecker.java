/*
 * Computes CRC32 checksums over a file in successive chunks and compares each one against an
 * expected value. The constructor opens the file once. Each matches call checksums the next chunk
 * from where the previous call stopped, so callers must compare chunks in file order. close
 * releases the stream.
 */
package com.solsatra.android.ANMP.GloftHOHM.installer.utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

public class CrcChecker {
    private CRC32 crc = null;
    private CheckedInputStream checkedStream = null;
    private String path = null;
    /**
     * Counts chunk checksums taken; it starts at -1, so it is 0 after the first chunk.
     */
    int skipCount = -1;

    public CrcChecker(String filePath) {
        try {
            this.crc = new CRC32();
            this.checkedStream = new CheckedInputStream(new FileInputStream(filePath), this.crc);
            this.path = filePath;
        } catch (FileNotFoundException fileNotFoundException) {}
    }

    private long computeChecksum() {
        try {
            this.crc.reset();
            // CheckedInputStream.skip reads through the stream, so up to 0x200000 (2,097,152)
            // bytes feed the CRC; the last chunk of a file may be shorter.
            this.checkedStream.skip(0x200000L);
            this.skipCount++;
            return this.checkedStream.getChecksum().getValue();
        } catch (Exception exception) {
            // Also reached when the constructor could not open the file, because crc and
            // checkedStream are then still null.
            return -1L;
        }
    }

    public String getPath() {
        return this.path;
    }

    public boolean matches(long value) {
        return (this.computeChecksum() == value);
    }

    public void close() {
        try {
            if (this.checkedStream != null) {
                this.checkedStream.close();
                this.checkedStream = null;
            }
            this.crc = null;
        } catch (Exception exception) {
            return;
        }
    }
}
