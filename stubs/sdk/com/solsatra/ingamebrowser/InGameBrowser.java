// Stand-in for the maker's in-game browser library (com.solsatra.ingamebrowser), which is not here:
// a screen that shows the customer-care page under the base URL, or a given page, in a WebView.
// In modal mode it takes the page an ad's window.open hands over and answers its caller on closing.
package com.solsatra.ingamebrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solsatra.android.ANMP.GloftHOHM.FrameworkApplication;

/**
 * Opens a WebView screen through static calls, with app-wide state held in static fields.
 * showCustomerCare builds a "support" page under the stored base URL, adding the ids, category,
 * age and gender as query parameters. Modal mode keeps a callback and a window.open Message;
 * onCreate hands the new WebView to that Message, and onDestroy reports "closed" with the last
 * page.
 */
public class InGameBrowser extends Activity {
    public static String anonymousId = "";
    public static String facebookId = "";
    public static String gliveUsername = "";
    public static String googleId = "";
    public static int currentCategory = 0;

    private static String baseUrl = "";
    private static int userAge = 0;
    private static int userGender = 0;

    public interface ModalCallback {
        void onResponse(String response, String data);
    }

    private static ModalCallback modalCallback;
    private static Message modalMessage;
    private WebView web;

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

    /** msg carries a window.open's WebViewTransport (or is null: then url is loaded); callback hears "closed" and the last page. */
    public static void ShowInModalMode(String url, ModalCallback callback, Message msg) {
        Context context = FrameworkApplication.getContext();
        if (context == null) {
            return;
        }
        modalCallback = callback;
        modalMessage = msg;
        Intent intent = new Intent(context, InGameBrowser.class);
        intent.putExtra("url", url);
        intent.putExtra("modal", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        web = new WebView(this);
        web.setWebViewClient(new WebViewClient());
        setContentView(web);
        if (getIntent().getBooleanExtra("modal", false) && modalMessage != null) {
            ((WebView.WebViewTransport) modalMessage.obj).setWebView(web);
            modalMessage.sendToTarget();
            modalMessage = null;
        } else {
            web.loadUrl(getIntent().getStringExtra("url"));
        }
    }

    @Override
    protected void onDestroy() {
        if (getIntent().getBooleanExtra("modal", false) && modalCallback != null) {
            modalCallback.onResponse("closed", web.getUrl());
            modalCallback = null;
        }
        super.onDestroy();
    }
}
