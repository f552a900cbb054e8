package com.solsatra.android.ANMP.GloftHOHM.installer.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens one HTTP download; a non-zero offset asks the server for the rest of the file from that
 * byte ("Range: bytes=offset-"), so a partial file on disk can be resumed.
 */
public class StreamOpener {
    private static final int DEFAULT_TIMEOUT_MS = 3000;
    private HttpURLConnection connection = null;
    private InputStream stream = null;

    /**
     * A timeout of 0 uses the default of three seconds for both connecting and reading.
     */
    public InputStream openStream(String url, long offset, int timeoutMs) throws IOException {
        // Zero or negative uses the default.
        int timeout = timeoutMs > 0 ? timeoutMs : DEFAULT_TIMEOUT_MS;
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        // Offset 0 sends no Range header, so a full 200 response is accepted.
        if (offset > 0) {
            connection.setRequestProperty("Range", "bytes=" + offset + "-");
        }
        // getInputStream throws for an error status; a server that ignores the range would send
        // the whole file again, which must not be appended to the part on disk.
        stream = connection.getInputStream();
        if (offset > 0 && connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
            // On this throw, the stream and connection stay open until close() is called.
            throw new IOException("range not honoured: " + connection.getResponseCode());
        }
        return stream;
    }

    /**
     * Does nothing before openStream. Unlike close(), it keeps the fields.
     */
    public void abort() {
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Closes the stream first, ignoring errors, then disconnects and clears both fields, so
     * openStream can be called again.
     */
    public void close() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {}
        stream = null;
        abort();
        connection = null;
    }
}
