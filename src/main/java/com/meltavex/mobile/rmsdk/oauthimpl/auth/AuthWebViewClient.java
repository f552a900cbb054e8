package com.meltavex.mobile.rmsdk.oauthimpl.auth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Follows the sign-in page: the redirect URI ends the screen with RESULT_OK and the token fields
 * the page put on it (access_token, expires_in, scope, ...), the cancel URL with RESULT_CANCELED,
 * and a load error (or an error on the redirect) with RESULT_FIRST_USER and extras "error" and
 * "error_description". A progress dialog shows while a page loads.
 */
class AuthWebViewClient extends WebViewClient {
    static final String REDIRECT_URI = "http://redirect.example/";
    static final String CANCEL_URI = "http-sdk://cancel.example/";

    private final OAuthActivity activity;

    AuthWebViewClient(OAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrl(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The redirect and cancel URLs are checked here too, in case they load without passing
        // shouldOverrideUrlLoading; loading then stops and no progress dialog is shown.
        if (handleUrl(url)) {
            view.stopLoading();
            return;
        }
        super.onPageStarted(view, url, favicon);
        // No dialog is shown once the activity is finishing, because the screen is already
        // closing.
        if (activity.progressDialog != null && !activity.isFinishing()) {
            activity.progressDialog.show();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Any load error ends the sign-in; the error code becomes the "error" extra as text, e.g.
        // -6 becomes "-6".
        fail(activity, String.valueOf(errorCode), description);
    }

    /**
     * Ends the screen when the page went to the redirect or the cancel URL; true if it did.
     */
    private boolean handleUrl(String url) {
        if (url == null) {
            return false;
        }
        // This is a prefix match, so any path, query or fragment after the redirect URI still
        // counts.
        if (url.startsWith(REDIRECT_URI)) {
            Uri uri = Uri.parse(url);
            // The token fields come in the fragment (or the query) of the redirect.
            Uri fields = Uri.parse("?" + (uri.getFragment() != null ? uri.getFragment()
                    : uri.getEncodedQuery() != null ? uri.getEncodedQuery() : ""));
            // Example: the fragment "access_token=a&expires_in=60" gives the string extras
            // access_token "a" and expires_in "60".
            Intent data = new Intent();
            // Every field becomes a string extra; for a repeated name, getQueryParameter keeps the
            // first value.
            for (String name : fields.getQueryParameterNames()) {
                data.putExtra(name, fields.getQueryParameter(name));
            }
            // An "error" field on the redirect wins over any token fields and ends the screen with
            // RESULT_FIRST_USER.
            if (data.hasExtra("error")) {
                fail(activity, data.getStringExtra("error"), data.getStringExtra("error_description"));
            } else {
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
            // Returning true also tells shouldOverrideUrlLoading that the WebView must not load
            // this URL itself.
            return true;
        }
        if (url.startsWith(CANCEL_URI)) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
            return true;
        }
        return false;
    }

    /**
     * The error and the description are passed through exactly as given, nulls included.
     */
    static void fail(Activity activity, String error, String description) {
        Intent data = new Intent();
        data.putExtra("error", error);
        data.putExtra("error_description", description);
        activity.setResult(Activity.RESULT_FIRST_USER, data);
        activity.finish();
    }
}
