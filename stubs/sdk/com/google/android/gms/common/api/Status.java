// Stand-in for Google Play services (not here): the status of a call. e() is isSuccess, g() is
// getStatusCode.
package com.google.android.gms.common.api;

public final class Status {
    private final int statusCode;

    public Status(int statusCode) { this.statusCode = statusCode; }

    public boolean e() { return statusCode <= 0; }

    public int g() { return statusCode; }

    @Override
    public String toString() { return "Status{statusCode=" + statusCode + "}"; }
}
