/*
 * Routes push-service intents: registration replies are re-sent as a service start to the app's
 * GCM service, and received messages are handed to GCMIntentService.
 */
package com.solsatra.android.ANMP.GloftHOHM.PushNotification;

import com.solsatra.android.ANMP.GloftHOHM.GCMIntentService;

public class GCMBroadcastReceiver extends android.content.BroadcastReceiver
{
    /**
     * The target is inside the app's own package, e.g. package com.example.app gives
     * com.example.app.GCMIntentService.
     */
    static final String buildServiceName(android.content.Context context)
    {
        return context.getPackageName() + ".GCMIntentService";
    }
    
    protected String getServiceName(android.content.Context context)
    {
        return buildServiceName(context);
    }
    
    public final void onReceive(android.content.Context context, android.content.Intent intent)
    {        
    	// A registration reply goes to the app's GCM service, which stores the token.
    	String serviceName = this.getServiceName(context);
    	if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction()))
    		context.startService(new android.content.Intent(intent).setClassName(context, serviceName));
    	    	
        if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE"))
        {
            // Only a RECEIVE intent with no message_type extra counts as an online push; others
            // are ignored.
            if (intent.getStringExtra("message_type") == null)
                GCMIntentService.onReceiveOnlinePush(context, intent);
        }
    }
}
