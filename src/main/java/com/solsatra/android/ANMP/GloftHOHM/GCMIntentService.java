/*
 * Receives push messages, turns them into system notifications and rebroadcasts each message's
 * extras as a JSON string under the app's push-broadcast action. onMessage handles messages
 * delivered to this service and drops a repeated id by checking a small static list of recent ids.
 * onReceiveOnlinePush does the same work for an intent handed in by other code, but skips that
 * duplicate check and gives a missing type a default. Both set the optional icon, picture and
 * sound keys on static SimplifiedAndroidUtils fields before building the launch intent and the
 * notification, so those fields describe only the latest message.
 */
package com.solsatra.android.ANMP.GloftHOHM;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solsatra.android.ANMP.GloftHOHM.PushNotification.Prefs;
import com.solsatra.android.ANMP.GloftHOHM.PushNotification.SimplifiedAndroidUtils;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public GCMIntentService() {
        super(SENDER_ID);
        // The list is static and created by the first instance, so it outlives single service
        // instances within the process.
        if(recentIds == null) recentIds = new Vector<String>();
    }
    
    /**
     * Holds at most six ids: once it holds six, the next new id clears it and is stored alone.
     */
    static Vector<String> recentIds;

    @Override
    protected void onDeletedMessages(Context context, int total) {
    }
    
    /**
     * Shows a notification for an online push intent and rebroadcasts its data
     * */
    @SuppressWarnings("unchecked")
	public static void onReceiveOnlinePush(Context context, Intent intent)
    {
    	Bundle bundle = intent.getExtras();
    	if (bundle == null) return;
    	// A message without an id is ignored entirely.
    	if (bundle.getString("id") == null) return;
    	
		// Nothing is shown or broadcast while the push preference is off.
		if (Prefs.isEnabled(context))
		{
			Iterator<String> iter = bundle.keySet().iterator();
			JSONObject notifData = new JSONObject();

			while (iter.hasNext()) 
			{
				String key = iter.next();
				try {
					// Every extra is copied into the JSON before any check; values that put
					// rejects are skipped silently.
					notifData.put(key, bundle.get(key));
				} catch (Exception e) {}
			}

			if (bundle != null && !bundle.isEmpty())
			{
				String subject 	= bundle.getString("subject");
				String friend 	= bundle.getString("reply_to"); // used for tap&play
				String title 	= bundle.getString("title");
				String type 	= bundle.getString("type");
				String message 	= bundle.getString("body");
				String url = bundle.getString("url");

				// The subject falls back to the title, then to the app name; for example, an empty
				// subject with title "Hi" gives "Hi", and if both are empty it gives the app_name
				// string.
				if (subject == null || subject.length() == 0){
					if (title != null && title.length() > 0)
						subject = title;
					else subject = context.getString(R.string.app_name);
				}

				// We need at least a type and a message
				if (type == null || type.length() == 0) type = "info";
				// Because of the "info" default above, only a missing body returns here, while
				// onMessage drops messages that have no type.
				if (type == null || message == null) return;
				// Types that isTypeBlock reports produce neither a notification nor a broadcast.
				if (SimplifiedAndroidUtils.isTypeBlock(type)) return;
				// For "play" messages the reply_to sender is stored as friend_id in the same
				// bundle, which is then passed to the launch intent and the notification.
				if(type.equals("play") && friend != null)
					bundle.putString("friend_id", friend);

				// Each of these static fields is either set or cleared for every message, so a key
				// missing from this message never keeps the previous message's value.
				if(bundle.containsKey("customIcon"))
				{
					SimplifiedAndroidUtils.hasCustomIcon = true;
					SimplifiedAndroidUtils.customIcon = bundle.getString("customIcon");
				}
				else
				{
					SimplifiedAndroidUtils.hasCustomIcon = false;
					SimplifiedAndroidUtils.customIcon = null;
				}

				if(bundle.containsKey("image"))
				{
					SimplifiedAndroidUtils.bigPictureEnabled = true;
					SimplifiedAndroidUtils.bigPictureSource = bundle.getString("image");
				}
				else
				{
					SimplifiedAndroidUtils.bigPictureEnabled = false;
					SimplifiedAndroidUtils.bigPictureSource = null;
				}

				if(bundle.containsKey("sound"))
				{
					SimplifiedAndroidUtils.customSoundEnabled  = true;
					SimplifiedAndroidUtils.customSoundName = bundle.getString("sound");
				}
				else
				{
					SimplifiedAndroidUtils.customSoundEnabled = false;
					SimplifiedAndroidUtils.customSoundName = null;
				}

				// The launch intent is built first because generateNotification takes it as an
				// argument.
				Intent intent2 = SimplifiedAndroidUtils.getLaunchIntent(context, message, type, url, bundle);

				SimplifiedAndroidUtils.generateNotification(context, message, subject, type, intent2, bundle);

				//send broadcast
				if (notifData != null) {
					try {
						Intent sendIntent = new Intent("com.solsatra.android.ANMP.GloftHOHM_pushbroadcast");
						if (sendIntent != null) {
							// Receivers get the JSON of the extras built above, taken before
							// friend_id was added.
							sendIntent.putExtra("get_broadcast_push", notifData.toString());
							// Sent through the passed context, because this static method has no
							// service instance.
							context.sendBroadcast(sendIntent);
						}
					}
					catch (Exception e) {
					}
				}
			}
		}
    }
    
    @SuppressWarnings("unchecked")
	@Override
    protected void onMessage(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();
		if (bundle == null) return;
		try {
			String msgId = bundle.getString("id");
			if (msgId == null) return;
				// A repeated id returns here, before the preference check, so a message is not
				// shown twice while its id is still in the list.
				if (recentIds
						.contains(msgId))
					return;
				if (recentIds.size() > 5)
					recentIds.clear();
			recentIds.add(msgId);
        }
        catch (Exception tt) { }

        if (Prefs.isEnabled(context))
        {
            Iterator<String> iter = bundle.keySet().iterator();
            JSONObject notifData = new JSONObject();
            
            while (iter.hasNext()) {
                String key = iter.next();
                try {
                    notifData.put(key, bundle.get(key));
                } catch (Exception e) {}
            }

            if (bundle != null && !bundle.isEmpty())
            {
              String subject  = bundle.getString("subject");
              String friend   = bundle.getString("reply_to"); // used for tap&play
              String title    = bundle.getString("title");
              String type     = bundle.getString("type");
              String message  = bundle.getString("body");
              String url = bundle.getString("url");

				if (subject == null || subject.length() == 0)
				{
					if (title != null && title.length() > 0)
						subject = title;
					else subject = context.getString(R.string.app_name);
				}

				// We need at least a type and a message
                if (type == null || message == null) return;
                // Unlike onReceiveOnlinePush, a missing type returned above, so every type
                // reaching here came from the message.
                if (SimplifiedAndroidUtils.isTypeBlock(type)) return;

				//for play
				if(type.equals("play") && friend != null)
					bundle.putString("friend_id", friend);

				if(bundle.containsKey("customIcon"))
				{
					SimplifiedAndroidUtils.hasCustomIcon = true;
					SimplifiedAndroidUtils.customIcon = bundle.getString("customIcon");
				}
				else
				{
					SimplifiedAndroidUtils.hasCustomIcon = false;
					SimplifiedAndroidUtils.customIcon = null;
				}

				if(bundle.containsKey("image"))
				{
					SimplifiedAndroidUtils.bigPictureEnabled = true;
					SimplifiedAndroidUtils.bigPictureSource = bundle.getString("image");
				}
				else
				{
					SimplifiedAndroidUtils.bigPictureEnabled = false;
					SimplifiedAndroidUtils.bigPictureSource = null;
				}

				if(bundle.containsKey("sound"))
				{
					SimplifiedAndroidUtils.customSoundEnabled  = true;
					SimplifiedAndroidUtils.customSoundName = bundle.getString("sound");
				}
				else
				{
					SimplifiedAndroidUtils.customSoundEnabled = false;
					SimplifiedAndroidUtils.customSoundName = null;
				}
				Intent intent2 = SimplifiedAndroidUtils.getLaunchIntent(context, message, type, url, bundle);
				SimplifiedAndroidUtils.generateNotification(context, message, subject, type, intent2, bundle);
              
				//send broadcast
				if (notifData != null) {
					try {
						Intent sendIntent = new Intent("com.solsatra.android.ANMP.GloftHOHM_pushbroadcast");
						if (sendIntent != null) {
							sendIntent.putExtra("get_broadcast_push", notifData.toString());
							// Uses the service's own sendBroadcast, whereas the static method uses
							// the passed context.
							sendBroadcast(sendIntent);
						}
					}
					catch (Exception e) {
					}
				}
            }
        }
    }
    
    @Override
    protected void a(Context context, String registrationId) {
    	// Null or empty ids are ignored; otherwise the token is marked ready before the id is sent
    	// to native code and stored as an endpoint record.
    	if(registrationId != null && registrationId.length() > 0)
    	{ 
    		SimplifiedAndroidUtils.setTokenReady();
    		SimplifiedAndroidUtils.nativeSendRegistrationData(registrationId);
    		SimplifiedAndroidUtils.AddEndpointRecordToDB(registrationId);
    	}
    }
    
    @Override
    protected void b(Context context, String registrationId) {
        GCMRegistrar.isRegisteredOnServer(context);
    }
    
    @Override
    public void c(Context context, String message) {
    }
    
    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        return super.onRecoverableError(context, errorId);
    }
}
