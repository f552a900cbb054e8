package com.solsatra.android.ANMP.GloftHOHM.installer.utils;

/**
 * One game data file: its folder under the data folder, its name, its size in bytes and the
 * CRC32 of each 2 MiB block (the blocks CrcChecker checks).
 */
public class FileEntry {
    private final String folder;
    private final String name;
    private final long size;
    private final long[] crcs;

    public FileEntry(String folder, String name, long size, long[] crcs) {
        this.folder = folder;
        this.name = name;
        this.size = size;
        // The CRC array is stored as given; getCrcs returns this same array.
        this.crcs = crcs;
    }

    public String getFolder() { return folder; }
    public String getName() { return name; }
    public long getSize() { return size; }
    public long[] getCrcs() { return crcs; }
}
