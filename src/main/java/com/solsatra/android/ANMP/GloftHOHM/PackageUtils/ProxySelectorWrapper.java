package com.solsatra.android.ANMP.GloftHOHM.PackageUtils;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * Installed by AdBlockerPlugin while a system proxy is set: the game's own connections go direct,
 * past the proxy, as setProxyForWebview does for a WebView. Failures go to the wrapped selector.
 */
public class ProxySelectorWrapper extends ProxySelector {
    /**
     * May be null; connectFailed then does nothing.
     */
    private final ProxySelector defaultSelector;

    public ProxySelectorWrapper(ProxySelector defaultSelector) {
        this.defaultSelector = defaultSelector;
    }

    @Override
    public List<Proxy> select(URI uri) {
        // Every URI of any scheme gets a direct connection; the wrapped selector is never asked to
        // select.
        return Collections.singletonList(Proxy.NO_PROXY);
    }

    @Override
    public void connectFailed(URI uri, SocketAddress address, IOException failure) {
        if (defaultSelector != null) {
            defaultSelector.connectFailed(uri, address, failure);
        }
    }
}
