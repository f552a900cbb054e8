// Stand-in for the sign-in service's JavaScript bridge "androidutil" (what its remote sign-in
// page calls is not known here). It exposes no methods to the page.
package com.meltavex.mobile.rmsdk.oauthimpl.auth;

class UtilJsBridge {
    private final OAuthActivity activity;

    UtilJsBridge(OAuthActivity activity) {
        this.activity = activity;
    }
}
