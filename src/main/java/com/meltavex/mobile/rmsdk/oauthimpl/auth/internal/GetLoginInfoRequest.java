/*
 * Carries an access token for a login-info call and names LoginInfoResponse as the type its reply
 * is decoded into.
 */
package com.meltavex.mobile.rmsdk.oauthimpl.auth.internal;

import com.meltavex.mobile.rmsdk.core.base.RequestBase;

public class GetLoginInfoRequest extends RequestBase {
    String accessToken;
    /**
     * Set once when the object is built, as epoch milliseconds in decimal text, so a reused
     * instance keeps its first timestamp.
     */
    private String requestTime = String.valueOf(System.currentTimeMillis());

    GetLoginInfoRequest() {
        this((byte) 0);
    }

    private GetLoginInfoRequest(byte b) {
    }

    private void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    private String getAccessToken() {
        return this.accessToken;
    }

    @Override
    public final Class getResponseClass() {
        return LoginInfoResponse.class;
    }
}
