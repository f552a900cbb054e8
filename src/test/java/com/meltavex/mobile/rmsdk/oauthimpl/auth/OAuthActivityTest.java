/*
 * Drives OAuthActivity's sign-in web view through its WebViewClient. The activity loads an
 * authorize URL built from the intent's API key, scope and read-only flag, fixed redirect and
 * cancel URLs, and encoded client info. It then ends according to the URL the page navigates to: a
 * token redirect gives RESULT_OK, the cancel URL gives RESULT_CANCELED, and errors or a missing
 * key give RESULT_FIRST_USER. With a system proxy set, the load happens after setup and has to be
 * polled for.
 */
package com.meltavex.mobile.rmsdk.oauthimpl.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebViewClient;

import com.meltavex.mobile.rmsdk.core.utils.EnvironmentUtil;

import java.net.URLEncoder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OAuthActivityTest {

    /**
     * Builds the launch intent the activity reads: an API key, a single scope, and read_only,
     * which the expected URL shows as isReadonly=1.
     */
    private static OAuthActivity start(String apiKey) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OAuthActivity.class);
        intent.putExtra("apikey", apiKey);
        intent.putExtra("scopes", "read_user");
        intent.putExtra("read_only", true);
        return Robolectric.buildActivity(OAuthActivity.class, intent).setup().get();
    }

    /**
     * Clears the proxy properties the third test sets, so no later test starts behind a proxy.
     */
    @After
    public void clearProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void signInPageLoadsAuthUrlAndEndsOnRedirectOrCancel() throws Exception {
        OAuthActivity activity = start("key1");
        String url = shadowOf(activity.webView).getLastLoadedUrl();
        // Only client_info is URL-encoded; the redirect and cancel URLs appear raw in the expected
        // query.
        assertEquals("https://login.sdk.example/mlogin/auth/auth?client_id=key1"
                + "&redirect_uri=http://redirect.example/&scope=read_user&isReadonly=1"
                + "&cancel_url=http-sdk://cancel.example/&client_info="
                + URLEncoder.encode(EnvironmentUtil.getInstance(activity).getClientInfo(), "UTF-8"), url);

        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // A URL that is neither the redirect nor the cancel URL returns false, so the web view
        // keeps loading it and the activity stays open.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, "https://login.sdk.example/mlogin/next"));
        assertFalse(activity.isFinishing());
        // The redirect carries its values in the fragment, and the result extras hold them
        // decoded, so tok%201 becomes "tok 1" and expires_in stays the string "3600".
        assertTrue(client.shouldOverrideUrlLoading(activity.webView,
                "http://redirect.example/#access_token=tok%201&expires_in=3600&scope=read_user"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals("tok 1", data.getStringExtra("access_token"));
        assertEquals("3600", data.getStringExtra("expires_in"));
        assertEquals("read_user", data.getStringExtra("scope"));

        OAuthActivity cancelled = start("key1");
        // Navigating to the cancel URL alone ends the flow with RESULT_CANCELED; no result data is
        // checked.
        shadowOf(cancelled.webView).getWebViewClient()
                .shouldOverrideUrlLoading(cancelled.webView, "http-sdk://cancel.example/");
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }

    @Test
    public void loadErrorErrorRedirectAndMissingApiKeyEndWithFailure() {
        OAuthActivity activity = start("key1");
        // A host lookup failure ends with RESULT_FIRST_USER and passes the description string
        // through as error_description.
        shadowOf(activity.webView).getWebViewClient().onReceivedError(activity.webView,
                WebViewClient.ERROR_HOST_LOOKUP, "host not found", "https://login.sdk.example/");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
        assertEquals("host not found", shadowOf(activity).getResultIntent().getStringExtra("error_description"));

        OAuthActivity denied = start("key1");
        // An error carried in the redirect's query, not its fragment, is reported unchanged in the
        // error extra.
        shadowOf(denied.webView).getWebViewClient().shouldOverrideUrlLoading(denied.webView,
                "http://redirect.example/?error=access_denied");
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(denied).getResultCode());
        assertEquals("access_denied", shadowOf(denied).getResultIntent().getStringExtra("error"));

        // A null API key makes the activity finish during setup, with invalid_client as the error.
        OAuthActivity noKey = start(null);
        assertTrue(noKey.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(noKey).getResultCode());
        assertEquals("invalid_client", shadowOf(noKey).getResultIntent().getStringExtra("error"));
    }

    @Test
    public void offWifiWithSystemProxyThePageLoadsFromTheProxyThread() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "8080");
        OAuthActivity activity = start("key1");
        // With a proxy set, the URL is not yet loaded when setup returns. The loop waits up to 100
        // rounds of 20 ms, about 2 seconds, idling the main looper each round so a load posted
        // back to it can run.
        for (int i = 0; i < 100 && shadowOf(activity.webView).getLastLoadedUrl() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Only the prefix is checked; the rest of the query matches the first test.
        assertTrue(shadowOf(activity.webView).getLastLoadedUrl()
                .startsWith("https://login.sdk.example/mlogin/auth/auth?client_id=key1&"));
    }
}
