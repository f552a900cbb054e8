// Stand-in for the sign-in service's JavaScript bridge "androidoauth" (what its remote sign-in
// page calls is not known here). It exposes no methods to the page.
package com.meltavex.mobile.rmsdk.oauthimpl.auth;

class OAuthJsBridge {
    private final OAuthActivity activity;

    OAuthJsBridge(OAuthActivity activity) {
        this.activity = activity;
    }
}
