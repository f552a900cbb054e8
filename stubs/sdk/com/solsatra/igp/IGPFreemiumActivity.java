// Stand-in for the maker's cross-promotion library (com.solsatra.igp), which is not here: a plain
// screen in the requested language, and the HTTP GET the game's tracking sends through it.
package com.solsatra.igp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class IGPFreemiumActivity extends Activity {
    public static boolean pendingRelaunch = false;
    public static String[] languageCodes = {"EN", "FR", "DE", "IT", "SP", "BR", "JP", "KR", "CN", "RU", "TR", "ZT", "IN", "TH", "AR"};

    /**
     * Body of a GET on the url, or null when the request fails.
     */
    public static String getHttpResponse(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pendingRelaunch = false;
        int language = getIntent().getIntExtra("language", 0);
        TextView text = new TextView(this);
        text.setText(languageCodes[Math.max(0, Math.min(language, languageCodes.length - 1))]);
        setContentView(text);
    }
}
