// Stand-in for the Facebook SDK (not here): how a login is shown.
package com.facebook.login;

public enum LoginBehavior { NATIVE_WITH_FALLBACK, DEVICE_AUTH }
