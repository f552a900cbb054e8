// Stand-in for the Play install-referrer receiver (installer.IReferrerReceiver), whose library is
// not here: it keeps the referrer of an INSTALL_REFERRER broadcast; sendBroadcastIntent sends it a
// test broadcast.
package com.solsatra.android.ANMP.GloftHOHM.installer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IReferrerReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.android.vending.INSTALL_REFERRER";
    private static String referrer;

    public static void sendBroadcastIntent(Context context) {
        Intent intent = new Intent(ACTION);
        intent.setClass(context, IReferrerReceiver.class);
        intent.putExtra("referrer", "utm_source=qa_test");
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION.equals(intent.getAction())) {
            referrer = intent.getStringExtra("referrer");
        }
    }
}
