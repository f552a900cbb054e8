// Stand-in for the maker's in-game browser library (com.solsatra.ingamebrowser), which is not here:
// a screen that shows the customer-care page under the base URL, or a given page, in a WebView.
package com.solsatra.ingamebrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solsatra.android.ANMP.GloftHOHM.FrameworkApplication;

public class InGameBrowser extends Activity {
    public static String anonymousId = "";
    public static String facebookId = "";
    public static String gliveUsername = "";
    public static String googleId = "";
    public static int currentCategory = 0;

    private static String baseUrl = "";
    private static int userAge = 0;
    private static int userGender = 0;

    public static void SetBaseUrl(String url) {
        baseUrl = url;
    }

    public static void SetUserAge(int age) {
        userAge = age;
    }

    public static void SetUserGender(int gender) {
        userGender = gender;
    }

    public static void showCustomerCare() {
        showCustomerCareWithBANType(0);
    }

    public static void showCustomerCareWithBANType(int banType) {
        Uri.Builder page = Uri.parse(baseUrl).buildUpon().appendPath("support")
                .appendQueryParameter("ctg", String.valueOf(currentCategory))
                .appendQueryParameter("anonymous", anonymousId)
                .appendQueryParameter("fbid", facebookId)
                .appendQueryParameter("gliveusername", gliveUsername)
                .appendQueryParameter("googleid", googleId)
                .appendQueryParameter("age", String.valueOf(userAge))
                .appendQueryParameter("gender", String.valueOf(userGender));
        if (banType != 0) {
            page.appendQueryParameter("ban", String.valueOf(banType));
        }
        showInGameBrowserWithUrl(page.build().toString());
    }

    public static void showInGameBrowserWithUrl(String url) {
        Context context = FrameworkApplication.getContext();
        if (context == null || url == null) {
            return;
        }
        Intent intent = new Intent(context, InGameBrowser.class);
        intent.putExtra("url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView web = new WebView(this);
        web.setWebViewClient(new WebViewClient());
        setContentView(web);
        web.loadUrl(getIntent().getStringExtra("url"));
    }
}
