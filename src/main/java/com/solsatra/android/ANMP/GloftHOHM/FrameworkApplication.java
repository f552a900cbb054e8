package com.solsatra.android.ANMP.GloftHOHM;

import android.app.Application;
import android.content.Context;
import android.util.Log;

// Keeps the application context reachable from code that has no Activity reference
public class FrameworkApplication extends Application
{
	/**
	 * Set once in onCreate and never cleared afterwards.
	 */
	private static Context appContext;
	
	/**
	 * Returns the application context
	 * @return the application context, or null before onCreate
	 */
	public static Context getContext() {
		Log.i("context", "getting context = " + (appContext != null));
		return appContext;
    }
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		appContext = getApplicationContext();
		Log.i("context", "init context");
	}
	
}
