package com.meltavex.mobile.rmsdk.oauthimpl.auth;

import android.app.Activity;
import android.view.View;

/**
 * The register screen's Cancel button: tells the callback, if any, and closes the screen.
 */
class CancelClickListener implements View.OnClickListener {
    private final RegisterLayout layout;

    CancelClickListener(RegisterLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        // The callback is optional; the screen closes whether or not one is set.
        if (layout.listener != null) {
            layout.listener.onCancel();
        }
        // Only an Activity context can be finished; with any other context the screen stays open.
        if (layout.context instanceof Activity) {
            ((Activity) layout.context).finish();
        }
    }
}
