/*
 * Runs one HTTP or HTTPS GET of a fixed URL and leaves the outcome in public fields. response
 * holds the body as text when the server answers 200, and failed is true otherwise. Request
 * headers come from shared state in XPlayer, its Device and SUtils.GetSerialKey, so that state
 * must be set up before run. Each exit path of run clears busy, and disconnect releases the stream
 * and connection.
 */
package com.solsatra.android.ANMP.GloftHOHM.iab.utils;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;

public final class HttpFetchTask implements Runnable {
    /**
     * Shared by all instances and sent as the "x-up-subno" header only when non-null.
     */
    public static String subNo;
    private HttpURLConnection connection;
    private InputStream inputStream;
    private Thread thread;
    private String url;
    boolean busy;
    public boolean failed;
    public String response;

    public HttpFetchTask(String url) {
        this.url = url;
    }

    /**
     * Looks for "https" anywhere in the URL, not only in the scheme. The result picks which
     * connection type run casts to.
     */
    private boolean isHttps() {
        return url.indexOf("https") != -1;
    }

    private void onDone() {
    }

    /**
     * Closes the stream and the connection in separate try blocks, so a failure in one does not
     * skip the other. For example, the stream is still null after a non-200 reply. The fields are
     * then cleared.
     */
    public void disconnect() {
        if(connection != null) {
            try {
                synchronized (connection) {
                    inputStream.close();
                }
            } catch (Exception e) {
                ;
            }

            try {
                synchronized (connection) {
                    connection.disconnect();
                }
            } catch (Exception e) {
                ;
            }
        }

        inputStream = null;
        connection = null;
        this.thread = null;
        System.gc();
        this.busy = false;
    }

    @Override
    public void run() {
        try {
            // response is not reset here, so after a failure it still holds any earlier body.
            this.failed = false;
            // This system property applies to every HttpURLConnection in the process, not just
            // this one.
            System.setProperty("http.keepAlive", "false");
            URL url = new URL(this.url);
            if(!this.isHttps()) {
                HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
                this.connection = urlConnection;
            } else {
                HttpsURLConnection urlConnection = (HttpsURLConnection)url.openConnection();
                this.connection = urlConnection;
            }
            this.connection.setRequestMethod("GET");
            this.connection.setRequestProperty("Connection", "close");
            HttpURLConnection connection = this.connection;
            XPlayer.getDevice();
            String userAgent = Device.getUserAgent();
            connection.setRequestProperty("User-Agent", userAgent);

            if(subNo != null) {
                this.connection.setRequestProperty("x-up-subno", subNo);
            }

            this.connection.setRequestProperty("x-gl-d", SUtils.GetSerialKey());
            this.connection.setRequestProperty("x-android-os-build-model", Build.MODEL);
            this.connection.setRequestProperty("x-up-gl-subno", XPlayer.getDevice().getDeviceCode());
            HttpURLConnection connection1 = this.connection;
            XPlayer.getDevice();
            String hdidfv = Device.getHDIDFV();
            connection1.setRequestProperty("x-up-gl-hdidfv", hdidfv);
            HttpURLConnection connection2 = this.connection;
            XPlayer.getDevice();
            String gldid = Device.getGLDID();
            connection2.setRequestProperty("x-up-gl-gldid", gldid);
            this.connection.setRequestProperty("x-up-gl-ggi", "GGI_ID_PLACEHOLDER");
            this.connection.setRequestProperty("x-up-gl-gamecode", XPlayer.getDevice().getGameName());
            if(XPlayer.accountNumber != null) {
                this.connection.setRequestProperty("x-up-gl-acnum", XPlayer.accountNumber);
            }

            if(XPlayer.fedCredentials != null) {
                this.connection.setRequestProperty("x-up-gl-fed-credentials", XPlayer.fedCredentials);
                this.connection.setRequestProperty("x-up-gl-fed-client-id", "FED_CLIENT_ID_PLACEHOLDER");
            }

            if(XPlayer.purchaseId != "") {
                this.connection.setRequestProperty("x-up-gl-purchaseid", XPlayer.purchaseId);
            }

            // getResponseCode sends the request, so every header must be set above it. Any code
            // but 200, even another 2xx code, counts as failure.
            int code = this.connection.getResponseCode();
            if(code != 200) {
                this.disconnect();
                failed = true;
                busy = false;
                onDone();
                return;
            }

            synchronized (this.connection) {
                inputStream = this.connection.getInputStream();
            }
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[16];
            int read = 0;

            // Reads up to 16 bytes per call until the end of the stream. The body is then decoded
            // with the platform default charset.
            while (read != -1) {
                read = inputStream.read(buffer, 0, 16);
                if(read != -1) {
                    output.write(buffer, 0, read);
                }
            }

            this.response = output.toString();
            String[] contents = this.response.split("\n");
            for (int i = 0; i < contents.length; ++i) {
            }
        } catch (SocketException | UnknownHostException e) {
            failed = true;
            busy = false;
            XPlayer.setLastErrorMessage(-2);
        } catch (Exception e) {
            failed = true;
            busy = false;
        }

        // Reached after success and after a caught exception. The non-200 path returns earlier,
        // after its own disconnect.
        this.disconnect();
        this.busy = false;
        this.onDone();
    }
}
