/*
 * Handles alarm broadcasts for local pushes and the boot broadcast. On boot it either fires one
 * alarm when the pn_ddms_flag extra is "1", or reloads all saved alarms. Otherwise it reads the
 * alarm's content bundle, shows a notification through SimplifiedAndroidUtils, removes a finished
 * alarm from LocalPushManager and the push database, and rebroadcasts the content as JSON. Any
 * exception ends the call silently.
 */
package com.solsatra.android.ANMP.GloftHOHM.PushNotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solsatra.android.ANMP.GloftHOHM.R;

import java.util.Iterator;

import org.json.JSONObject;

public class LocalPushReceiver extends BroadcastReceiver 
{

	public void onReceive(Context context, Intent intent)
	{
		try
		{
			// Runs for every broadcast, before either path touches LocalPushManager.
			LocalPushManager.init();			
			if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) 
			{
				Boolean ddmsFlag = false;
				try
				{
					Bundle bundle = intent.getExtras();
					
					if (bundle != null)
					{
						if(bundle.containsKey("pn_ddms_flag")){
							if(bundle.getString("pn_ddms_flag").equals("1")){
								ddmsFlag = true;
								// Fires only the alarm named by pn_alarm_id and skips the full
								// reload below.
								LocalPushManager.TriggerAlarm(context, bundle.getString("pn_alarm_id"));
								
								return;
							}
						}
					}
				} catch (Exception e) {
					// An error after the flag was set ends the call; an earlier error falls
					// through to the full reload.
					if(ddmsFlag) return;
				}			

				LocalPushManager.LoadAlarmInfo(context);
				
				return;
			}						
			

			Bundle extras = intent.getExtras();	
			JSONObject json_Extra = new JSONObject();		
			
			if (extras != null) 
			{			
				// The payload sits under the package name plus ".alarm_content"; without it
				// nothing is shown.
				Bundle pushContentExtra = extras.getBundle(context.getPackageName()+".alarm_content");
				
				if(pushContentExtra != null)
				{
					String msg = null;
					String subject = null;
					String type = null;
					String url = null;
					String id = null;
					
					// Each key is both matched against the known fields and copied into
					// json_Extra.
					Iterator<String> it = pushContentExtra.keySet().iterator();
					
					while(it.hasNext())
					{
						String key = it.next();
						
			            if(key.equals("body"))
			                msg = pushContentExtra.getString("body");
			            else if(key.equals("subject"))
			                subject = pushContentExtra.getString("subject");
			            else if(key.equals("type"))
							type = pushContentExtra.getString("type");
			            else if(key.equals("url"))
							url = pushContentExtra.getString("url");
			            else if(key.equals("lID"))
			            	id = pushContentExtra.getString("lID");
			            
						try{
			                // Bundle.getString gives null for a non-string value, so such entries
			                // are left out of the JSON.
			                if(pushContentExtra.getString(key) != null)
								json_Extra.put(key, pushContentExtra.getString(key));
						
						}catch (Exception e){}
						
					}

					// A notification needs both type and body; blocked types are dropped too.
					if (type == null || msg == null)
						return;

					if (SimplifiedAndroidUtils.isTypeBlock(type))
						return;
					
					// These static settings are set or cleared on every push, so one push's icon,
					// image or sound never carries over to the next.
					if (pushContentExtra.containsKey("customIcon")) {
						SimplifiedAndroidUtils.hasCustomIcon = true;
						SimplifiedAndroidUtils.customIcon = pushContentExtra.getString("customIcon");
					} else {
						SimplifiedAndroidUtils.hasCustomIcon = false;
						SimplifiedAndroidUtils.customIcon = null;
					}	
					
					if (pushContentExtra.containsKey("image")) {
						SimplifiedAndroidUtils.bigPictureEnabled = true;
						SimplifiedAndroidUtils.bigPictureSource = pushContentExtra.getString("image");
					} else {
						SimplifiedAndroidUtils.bigPictureEnabled = false;
						SimplifiedAndroidUtils.bigPictureSource = null;
					}

					if (pushContentExtra.containsKey("sound")) {
						SimplifiedAndroidUtils.customSoundEnabled = true;
						SimplifiedAndroidUtils.customSoundName = pushContentExtra.getString("sound");
					} else {
						SimplifiedAndroidUtils.customSoundEnabled = false;
						SimplifiedAndroidUtils.customSoundName = null;
					}

					// An empty or missing subject falls back to the app name as the title.
					if ( subject != null && subject.length() != 0)
						SimplifiedAndroidUtils.generateNotification( context, msg, subject, type, SimplifiedAndroidUtils.getLaunchIntent(context, msg, type, url, pushContentExtra), pushContentExtra);
					else
						SimplifiedAndroidUtils.generateNotification(context, msg, context.getString(R.string.app_name), type, SimplifiedAndroidUtils.getLaunchIntent(context, msg, type, url, pushContentExtra), pushContentExtra);

					if (id != null && id.length() > 0)
					{
						// A delivered alarm with an lID is cancelled and its pn_alarm_id row
						// deleted; the database is opened on first use.
						LocalPushManager.CancelAlarm(context, id);
						
						if(SimplifiedAndroidUtils.pushDatabase == null)
						{
					        SimplifiedAndroidUtils.pushDatabase = new PushDatabase(context);
					        SimplifiedAndroidUtils.pushDatabase.open();
						}
							
						SimplifiedAndroidUtils.pushDatabase.deleteByColumn("pn_alarm_id", id);
						
						SimplifiedAndroidUtils.BackupDatabase();					
					}
					
					// Send Broadcast IntentFilter
					if (json_Extra != null)
					{
						Intent j = new Intent("com.solsatra.android.ANMP.GloftHOHM_pushbroadcast");    

						if(j != null)
						{						
							j.putExtra("get_broadcast_push", json_Extra.toString());
							
							context.sendBroadcast(j);	
						}
					}
				}
			}			
		}
		catch (Exception e){}
	}
}
