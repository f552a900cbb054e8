// Stand-in for Google Play services (not here): why a connection to the services failed.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;

    private final int errorCode;

    public ConnectionResult(int errorCode) { this.errorCode = errorCode; }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + (errorCode == SIGN_IN_REQUIRED ? "SIGN_IN_REQUIRED" : String.valueOf(errorCode)) + "}";
    }
}
