// Stand-in for the Facebook SDK (not here): the deferred app link of an install. It asks the Graph
// API server set in FacebookSdk for the app's deferred link and answers with null when there
// is none, no application id or no server.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

import com.facebook.FacebookSdk;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * The context is ignored here, while the SDK uses it to add the device's attribution identifiers
 * to the request, and the SDK calls its own Graph host rather than the server in the system
 * property.
 */
public class AppLinkData {
    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) { this.targetUri = targetUri; }

    public Uri getTargetUri() { return targetUri; }

    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler completionHandler) {
        final String appId = FacebookSdk.getApplicationId();
        final String base = System.getProperty("com.facebook.graph.url");
        new Thread(new Runnable() {
            public void run() {
                AppLinkData data = null;
                if (appId != null && base != null) {
                    try {
                        HttpURLConnection conn = (HttpURLConnection) new URL(base + "/" + appId + "/activities").openConnection();
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        OutputStream out = conn.getOutputStream();
                        out.write("event=DEFERRED_APP_LINK".getBytes("UTF-8"));
                        out.close();
                        if (conn.getResponseCode() == 200) {
                            InputStream in = conn.getInputStream();
                            ByteArrayOutputStream body = new ByteArrayOutputStream();
                            byte[] buf = new byte[4096];
                            int n;
                            while ((n = in.read(buf)) > 0)
                                body.write(buf, 0, n);
                            String url = new JSONObject(body.toString("UTF-8")).optString("applink_url", null);
                            if (url != null)
                                data = new AppLinkData(Uri.parse(url));
                        }
                        conn.disconnect();
                    } catch (Exception e) {
                        data = null;
                    }
                }
                completionHandler.onDeferredAppLinkDataFetched(data);
            }
        }).start();
    }
}
