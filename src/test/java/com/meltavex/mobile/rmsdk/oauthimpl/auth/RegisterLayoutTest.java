/*
 * Checks the SMS sign-up screen OAuthActivity shows when started with the "registe" extra.
 * registerLayout has a black background, and its tip text depends on whether the telephony service
 * reports a device id. One button opens an SMS composer for a fixed number, and the cancel button
 * finishes the activity.
 */
package com.meltavex.mobile.rmsdk.oauthimpl.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegisterLayoutTest {

    /**
     * Only the "registe" extra is set; no API key or scope is passed.
     */
    private static OAuthActivity startRegister() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OAuthActivity.class);
        intent.putExtra("registe", true);
        return Robolectric.buildActivity(OAuthActivity.class, intent).setup().get();
    }

    @Test
    public void smsSignUpShowsTipByDeviceIdSendsSmsAndCancels() {
        OAuthActivity noSim = startRegister();
        assertEquals(Color.BLACK, ((ColorDrawable) noSim.registerLayout.getBackground()).getColor());
        assertEquals("No SIM card found.\nSend the SMS from another\u00A0phone to sign up.",
                ((TextView) noSim.findViewById(2002)).getText().toString());

        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The device id is set before the second activity is built, so that activity's setup sees
        // it and shows the send-from-this-phone wording.
        shadowOf(tm).setDeviceId("861234567890123");
        OAuthActivity activity = startRegister();
        assertEquals("Send one SMS from this phone to sign up. Free\u00A0of\u00A0charge. Your password comes back by SMS.",
                ((TextView) activity.findViewById(2002)).getText().toString());

        // The layout's first child holds the content, and that content's third child is the send
        // button; the test depends on these positions.
        ViewGroup content = (ViewGroup) activity.registerLayout.getChildAt(0);
        Button send = (Button) content.getChildAt(2);
        assertEquals("Send SMS to 106900000000", send.getText().toString());
        // Clicking starts an ACTION_SENDTO intent with an smsto: URI holding the same number the
        // button shows.
        send.performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:106900000000", sms.getDataString());

        // View 2001 is the button bar, and its first child is the cancel button.
        Button cancel = (Button) ((ViewGroup) activity.findViewById(2001)).getChildAt(0);
        assertEquals("Cancel", cancel.getText().toString());
        cancel.performClick();
        assertTrue(activity.isFinishing());
    }
}
