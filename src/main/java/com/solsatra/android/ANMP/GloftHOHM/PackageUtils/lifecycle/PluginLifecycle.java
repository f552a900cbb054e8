/*
 * Relays activity lifecycle events to a PluginManager, interleaving plugin callbacks with
 * AndroidUtils hooks. init must be called first, since it stores the activity and creates every
 * plugin. Pause and resume follow the same order: a pre-native hook, the first plugin pass, the
 * AndroidUtils step, the second plugin pass, then a post-native hook.
 */
package com.solsatra.android.ANMP.GloftHOHM.PackageUtils.lifecycle;

import android.app.Activity;
import android.view.ViewGroup;

import com.solsatra.android.ANMP.GloftHOHM.PackageUtils.AndroidUtils;
import com.solsatra.android.ANMP.GloftHOHM.PackageUtils.plugin.PluginManager;

public class PluginLifecycle
{
	private PluginManager pluginManager = new PluginManager();

	public void onPause() 
	{
		AndroidUtils.onPreNativePause();
		
	    pluginManager.onPause();	    

	    AndroidUtils.onPause();
	    
	    pluginManager.onPostPause();	    
	    
	    AndroidUtils.onPostNativePause();
	}

	public void onActivityResult(int requestCode, int responseCode, android.content.Intent intent) 
	{ 
		// The manager's true-or-false result is dropped here.
		pluginManager.onActivityResult(requestCode, responseCode, intent); 
	}

	public void init(Activity activity, ViewGroup layout)
	{	
		AndroidUtils.SetActivityRef(activity);
		
		pluginManager.onCreate(activity, layout);
	}

	public void onResume() 
	{
		AndroidUtils.onPreNativeResume();
		
		pluginManager.onPreResume();	    

	    AndroidUtils.onResume();
	  
	    pluginManager.onPostResume();
	    
	    AndroidUtils.onPostNativeResume();
	}
}
