/*
 * Holds the app key, session key, token and user id for an action-log request built on
 * RequestBase. Every accessor is private, so other classes can fill these fields only through
 * their package-level visibility.
 */
package com.meltavex.mobile.rmsdk.oauthimpl.auth.internal;

import com.meltavex.mobile.rmsdk.core.base.RequestBase;

public class ActionLogRequest extends RequestBase {
    String appKey;
    String sessionKey;
    String token;
    String userId;

    /**
     * The package-private constructor forwards to the private byte overload, so only classes in
     * this package can create one.
     */
    ActionLogRequest() {
        this((byte) 0);
    }

    private ActionLogRequest(byte b) {
    }

    private void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    private String getAppKey() {
        return this.appKey;
    }

    private void setToken(String token) {
        this.token = token;
    }

    private String getToken() {
        return this.token;
    }

    private void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    private String getSessionKey() {
        return this.sessionKey;
    }

    private void setUserId(String userId) {
        this.userId = userId;
    }

    private String getUserId() {
        return this.userId;
    }
}
