/*
 * Downloads the body of a URL for native code. GetDataFromURL runs the download on a new
 * single-thread executor and blocks the caller until it is done. The task sends an HTTP GET that
 * follows redirects and accepts only a 200 response. It reads either exactly the announced content
 * length or, when none is given, everything up to the end of the stream. Every failure path yields
 * null instead of throwing, so callers must test the result for null.
 */
package com.solsatra.GLSocialLib;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Java-native platform communication
 */

public class PlatformAndroid
{
    public static Context context;
 
	/**
	 * Implemented in native code, so the library that defines it must be loaded before it is
	 * called.
	 */
	public native static void nativeInit();

    public static byte[] GetDataFromURL(final String url) {
        Callable<byte[]> downloadTask = new Callable<byte[]>() {
            // Runs on the executor thread. Every early return and caught exception ends in null.
            public byte[] downloadData() {
                byte[] data = null;
                URLConnection ucon = null;
                try {
                    ConsoleAndroidGLSocialLib.Log_Debug("PlatformAndroid: Downloading data from url: " + url);

                    URL surl = new URL(url);
                    // Only HttpURLConnection, which includes HTTPS, is handled below. A connection
                    // for any other scheme, such as file:, returns null.
                    ucon = surl.openConnection();

                    InputStream is;
                    int len;
                    if (ucon instanceof HttpURLConnection) {
                        try {
                            HttpURLConnection huc = (HttpURLConnection) ucon;
                            final int response_code;

                            huc.setAllowUserInteraction(false);
                            huc.setInstanceFollowRedirects(true);
                            huc.setRequestMethod("GET");
                            huc.connect();
                            response_code = huc.getResponseCode();

                            // Any status other than 200, such as 404 or 204, is thrown to the
                            // catch below and returns null. Redirects are already followed, so a
                            // 301 that leads to a working page arrives here as 200.
                            if (response_code != HttpURLConnection.HTTP_OK) {
                                ConsoleAndroidGLSocialLib.Log_Debug("PlatformAndroidL: response code diff than ok: "+ response_code);
                                throw new Exception();
                            }

                            is = huc.getInputStream();
                            // The content length is -1 when the server gives none, and that choice
                            // leads to the growing-buffer path below.
                            len = huc.getContentLength();
                        }catch (Exception e) {
                            ConsoleAndroidGLSocialLib.Log_Major_Error("PlatformAndroid: Unable to get input stream from URL. Exception: " + e.toString());
                            return null;
                        }
                    }
                    else
                    {
                        ConsoleAndroidGLSocialLib.Log_Major_Error("PlatformAndroid: Unable to open connection");
                        return null;
                    }

                    if (len < 0)
                    {
                        // no content length known: use a dynamically sized buffer
                        // and read the content until EOF
                        byte buffer[] = new byte[4096];
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // read returns -1 at the end of the stream, which ends the loop. Each
                        // chunk of up to 4096 bytes is appended in order.
                        while ((len = is.read(buffer)) > 0)
                        {
                            bos.write(buffer, 0, len);
                        }

                        data = bos.toByteArray();
                    }
                    else
                    {
                        // With a known length the buffer is allocated up front; if the stream ends
                        // early, the download has failed and null is returned.
                        data = new byte[len];
                        int i = 0;
                        do
                        {
                            // Asks only for the bytes still missing. A 10000-byte body might
                            // arrive as 4096, 4096 and 1808 bytes, leaving i at 10000 and ending
                            // the loop.
                            int toRead = len - i;
                            int ret = is.read(data, i, toRead);
                            if (ret <= 0)
                            {
                                break;
                            }
                            i += ret;
                        }
                        while (i < len);
                        if (i < len)
                        {
                            return null;
                        }
                    }
                }
                catch (Exception e) {
                    // Errors while opening or reading, including a malformed URL from new URL,
                    // also become null.
                    data = null;
                }
                finally {
                    // Closes the stream and frees the connection on every path.
                    if (ucon instanceof HttpURLConnection) {
                        ((HttpURLConnection) ucon).disconnect();
                    }
                }

                return data;
            }

            @Override
            public byte[] call() throws Exception {
                return downloadData();
            }
        };

        byte[] rz = null;

        try {
            // A new executor is made for each call. The caller waits in future.get, so it gains no
            // concurrency from the worker thread.
            ExecutorService  tpe = Executors.newSingleThreadExecutor();
            Future<byte[]> future = tpe.submit(downloadTask);
            // The submitted task still runs; the worker thread ends after it, even if get throws.
            tpe.shutdown();

            // If get throws, the exception is swallowed, leaving rz null.
            rz = future.get();
        }
        catch (Exception e) {}

        return rz;
    }

}
