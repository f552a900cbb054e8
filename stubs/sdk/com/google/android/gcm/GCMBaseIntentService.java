// Stand-in for the GCM client library's GCMBaseIntentService (gcm.jar, not in the registries here).
// Like the library, it hands the GCM service's intents to the app's subclass: a registration reply
// to the registered / unregistered / error callbacks (short names a / b / c, as the code calls them),
// a message to onMessage, a deleted-messages notice to onDeletedMessages.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
    static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + String.join(",", senderIds));
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected void onDeletedMessages(Context context, int total) {
    }

    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    /** onRegistered */
    protected abstract void a(Context context, String registrationId);

    /** onUnregistered */
    protected abstract void b(Context context, String registrationId);

    /** onError */
    protected abstract void c(Context context, String errorId);

    @Override
    public final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        if (REGISTRATION.equals(intent.getAction())) {
            String registrationId = intent.getStringExtra("registration_id");
            String error = intent.getStringExtra("error");
            if (registrationId != null) {
                GCMRegistrar.setRegistrationId(context, registrationId);
                a(context, registrationId);
            } else if (intent.getStringExtra("unregistered") != null) {
                b(context, GCMRegistrar.setRegistrationId(context, ""));
            } else if (!"SERVICE_NOT_AVAILABLE".equals(error) || !onRecoverableError(context, error)) {
                c(context, error);
            }
        } else if (RECEIVE.equals(intent.getAction())) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                String total = intent.getStringExtra("total_deleted");
                onDeletedMessages(context, total == null ? 0 : Integer.parseInt(total));
            } else {
                onMessage(context, intent);
            }
        }
    }
}
