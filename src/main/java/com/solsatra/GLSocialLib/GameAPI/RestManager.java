/*
 * Fetches a REST resource by HTTP POST with an OAuth token and hands the response body, or an
 * error message, to native game code. getRest stores the token in a field that the inner worker
 * reads. It then runs the query synchronously on the calling thread, so the caller blocks through
 * any token wait and the network round trip. The worker reports through the RestManagerListener
 * callbacks, and the delegate it is given is this RestManager itself. A success therefore ends in
 * nativeGameAPICompleteWithData, and a reported failure ends in nativeGameAPIDidNotComplete.
 */
package com.solsatra.GLSocialLib.GameAPI;

import android.accounts.AccountManager;
import android.app.Activity;
import android.net.http.AndroidHttpClient;

import com.solsatra.GLSocialLib.ConsoleAndroidGLSocialLib;
import com.solsatra.android.ANMP.GloftHOHM.R;
import com.google.android.gms.auth.GoogleAuthUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;

public class RestManager implements RestManagerListener
{
    private static final String  TAG                 = "RestManager";
    /**
     * Number of 200 ms polls made while the token is null; 10 polls give a ceiling of 2000 ms.
     */
    private static final int     RETRY_COUNT = 10;
    public static final String   SIMPLE_SCOPE       = "https://www.googleapis.com/auth/games https://www.googleapis.com/auth/plus.login";
    /**
     * Each read copies at most 4096 bytes, but the chunks pile up in memory, so the whole body is
     * held at once.
     */
    private static final int     IO_BUFFER_SIZE     = 4 * 1024;

    /**
     * OAuth 2.0 client ID built from the game's app id.
     */
    private static final String  CLIENT_ID          = GameAPIAndroidGLSocialLib.s_instance.getGameActivity().getString(R.string.game_api_app_id) + ".apps.googleusercontent.com";

    private AccountManager       mManager;
    private Activity             mContext;
    /**
     * Written by getRest on every call, so two overlapping getRest calls share one value and the
     * later one overwrites it.
     */
    private String               authToken          = null;

    public RestManager(Activity context)
    {
        mContext = context;
    }

    /**
     * No thread is started here, so this returns only after the result has gone to native code.
     */
    public void getRest(String url, String authToken)
    {
        this.authToken = authToken;
        restWorker worker = new restWorker(this);
        worker.RunQuery(url);
    }

    class restWorker
    {
        private RestManagerListener mDelegate;

        public restWorker(RestManagerListener delegate)
        {
            mDelegate = delegate;
        }

        private void RunQuery(String url)
        {
            @SuppressWarnings("deprecation")
            AndroidHttpClient httpClient = null;
            try
            {
                // Wait up to 2 seconds for the auth token to be ready
                int retryCount = RETRY_COUNT;
                // The field is read again on each pass, so a token stored by another getRest call
                // ends the wait early; a null token makes 10 passes before the error.
                while ((authToken == null) && (0 < retryCount))
                {
                    ConsoleAndroidGLSocialLib.Log_Verbose("A valid OAuth token is required, waiting and retrying " + retryCount + " more times...");
                    retryCount--;

                    try
                    {
                        Thread.sleep(200);
                    }
                    catch (InterruptedException e)
                    {
                        // An interrupt only cuts that one sleep short, and the loop goes on with
                        // the passes it has left.
                        e.printStackTrace();
                    }
                }

                if (authToken == null)
                {
                    mDelegate.onRestError("No auth token available");
                    return;
                }
                ConsoleAndroidGLSocialLib.Log_Verbose("Access token: [hidden]");

                httpClient = AndroidHttpClient.newInstance("Android");
                HttpPost httpPost = new HttpPost(url);

                if (httpPost != null)
                {
                    // The token goes in the Authorization header after the "OAuth " scheme prefix.
                    httpPost.setHeader("Authorization", "OAuth " + authToken);
                    HttpResponse response = httpClient.execute(httpPost);
                    StatusLine status = response.getStatusLine();

                    // Only exactly 200 counts as success, so 201 or 204 are reported as errors; if
                    // there is no status line, this check is skipped and the body is read.
                    if (status != null && status.getStatusCode() != HttpStatus.SC_OK)
                    {
                        ConsoleAndroidGLSocialLib.Log_Minor_Error("Error " + status + " when requesting person data from " + httpPost.getURI().toString());
                        // On a 401 the token is invalidated so that a later fetch gets a new one.
                        // Any non-200 code is reported as one error.
                        if (status.getStatusCode() == HttpStatus.SC_UNAUTHORIZED)
                        {
                            GoogleAuthUtil.invalidateToken(mContext, authToken);
                        }
                        // Each exit closes the client itself, because the catch below closes it
                        // only for an IOException.
                        httpClient.close();
                        mDelegate.onRestError("Error " + status + " when requesting person data from " + httpPost.getURI().toString());
                        return;
                    }

                    InputStream inputStream = response.getEntity().getContent();

                    ByteArrayOutputStream content = new ByteArrayOutputStream();

                    // Read response into a buffered stream
                    int readBytes = 0;
                    byte[] sBuffer = new byte[IO_BUFFER_SIZE];
                    // read returns -1 at end of stream; for example, a 10000-byte body that fills
                    // the buffer each time takes reads of 4096, 4096 and 1808 bytes.
                    while ((readBytes = inputStream.read(sBuffer)) != -1)
                    {
                        content.write(sBuffer, 0, readBytes);
                    }
                    inputStream.close();

                    httpClient.close();
                    // Return result from buffered stream
                    String output = new String(content.toByteArray(), "UTF-8");
                    ConsoleAndroidGLSocialLib.Log_Debug("Response: " + output);
                    // The delegate is this RestManager, so this goes through onRestResponse below
                    // and on to native code.
                    mDelegate.onRestResponse(output);
                    return;
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                // After the client is closed, control falls through to the generic error below.
                if (httpClient != null)
                {
                    httpClient.close();
                }
            }

            // Reached after an IOException, or if no request object were made; the detail goes
            // only to the stack trace, and native code gets this fixed text.
            mDelegate.onRestError("Something went wrong");
            return;
        }
    }

    @Override
    public void onRestError(String error)
    {
        ConsoleAndroidGLSocialLib.Log_Major_Error("Rest Error:" + error) ;
        // Native code receives the message with the "Rest Error:" prefix, the same string that is
        // logged.
        GameAPIAndroidGLSocialLib.nativeGameAPIDidNotComplete("Rest Error:" + error);
    }

    @Override
    public void onRestResponse(String response)
    {
        // The raw UTF-8 body is passed on, with the same false and null arguments for every REST
        // response.
        GameAPIAndroidGLSocialLib.nativeGameAPICompleteWithData(response, false, null);
    }
}
