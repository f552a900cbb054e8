// Stand-in for the Facebook SDK (not here): a Graph API request. Without a current access token it
// answers the Graph API's own error; with one it asks the server set in FacebookSdk over HTTP
// and answers on the main thread with the JSON the server returned.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Unlike the SDK, which calls its own Graph host, requests go to the server named in FacebookSdk,
 * and a missing token fails without any network call.
 */
public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, callback);
    }

    public static GraphRequest newDeleteObjectRequest(AccessToken accessToken, String id, Callback callback) {
        return new GraphRequest(accessToken, id, null, HttpMethod.DELETE, callback);
    }

    public void setParameters(Bundle parameters) { this.parameters = parameters; }

    public void executeAsync() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                final GraphResponse response = execute();
                main.post(new Runnable() {
                    public void run() {
                        if (callback != null)
                            callback.onCompleted(response);
                    }
                });
            }
        }).start();
    }

    private GraphResponse execute() {
        if (accessToken == null)
            return new GraphResponse(null, new FacebookRequestError("An active access token must be used to query information about the current user.", null));
        String base = FacebookSdk.getGraphApiUrl();
        if (base == null)
            return new GraphResponse(null, new FacebookRequestError("No connection to the Graph API server", null));
        try {
            StringBuilder query = new StringBuilder("access_token=" + URLEncoder.encode(accessToken.getToken(), "UTF-8"));
            for (String key : parameters.keySet()) {
                Object value = parameters.get(key);
                // Only String values are sent; the SDK also sends numbers, booleans and
                // attachments.
                if (value instanceof String)
                    query.append('&').append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode((String) value, "UTF-8"));
            }
            String path = graphPath.startsWith("/") ? graphPath : "/" + graphPath;
            boolean withBody = httpMethod == HttpMethod.POST;
            String url = base + path + (withBody ? "" : (path.contains("?") ? "&" : "?") + query);
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(httpMethod.name());
            // POST bodies here are form-urlencoded, while the SDK posts multipart/form-data.
            if (withBody) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(query.toString().getBytes("UTF-8"));
                out.close();
            }
            int status = conn.getResponseCode();
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while (in != null && (n = in.read(buf)) > 0)
                body.write(buf, 0, n);
            conn.disconnect();
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            JSONObject error = json.optJSONObject("error");
            if (error != null)
                return new GraphResponse(null, new FacebookRequestError(error.optString("message", null), error.optString("error_user_msg", null)));
            return new GraphResponse(json, null);
        } catch (Exception e) {
            return new GraphResponse(null, new FacebookRequestError(e.toString(), null));
        }
    }
}
