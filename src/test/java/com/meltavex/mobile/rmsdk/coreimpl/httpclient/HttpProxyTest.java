/*
 * Checks that HttpProxy.getProxyHttpHost combines the JVM http.proxyHost and http.proxyPort
 * properties with the active network type. On a mobile connection the configured host comes back
 * as an HttpHost. On Wi-Fi the result is null, even though the properties are still set.
 */
package com.meltavex.mobile.rmsdk.coreimpl.httpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.HttpHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class HttpProxyTest {

    /**
     * System properties are shared by the whole JVM, so they are cleared after each test to keep
     * the proxy from reaching other Robolectric tests in the same process.
     */
    @After
    public void clearProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void systemProxyOffWifiNoneOnWifi() {
        Application app = RuntimeEnvironment.getApplication();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "8080");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow ConnectivityManager reports a connected mobile network. The port property
        // "8080" is expected back parsed as the int 8080.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(new HttpHost("127.0.0.1", 8080), HttpProxy.getProxyHttpHost(app));

        // The properties are unchanged, but Wi-Fi is now the active network, so no proxy is
        // returned.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertNull(HttpProxy.getProxyHttpHost(app));
    }
}
