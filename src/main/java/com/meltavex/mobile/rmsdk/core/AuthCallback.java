package com.meltavex.mobile.rmsdk.core;

/**
 * Told by the sign-in screens when the user backs out.
 */
public interface AuthCallback {

    /**
     * Called by the register screen's Cancel button, just before that screen closes.
     */
    void onCancel();
}
