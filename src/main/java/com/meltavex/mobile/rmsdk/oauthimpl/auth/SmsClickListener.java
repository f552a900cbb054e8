package com.meltavex.mobile.rmsdk.oauthimpl.auth;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * The register screen's send button: opens the SMS app on the sign-up number shown on it.
 */
class SmsClickListener implements View.OnClickListener {
    static final String SMS_NUMBER = "106900000000";

    private final RegisterLayout layout;

    SmsClickListener(RegisterLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        // ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the number, with no
        // message body.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + SMS_NUMBER));
        layout.context.startActivity(intent);
    }
}
