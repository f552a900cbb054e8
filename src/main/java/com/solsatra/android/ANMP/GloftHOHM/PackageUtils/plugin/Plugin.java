/*
 * Callbacks each plugin gets from PluginManager, in list order, during activity create, pause,
 * resume and activity result.
 */
package com.solsatra.android.ANMP.GloftHOHM.PackageUtils.plugin;

import android.app.Activity;
import android.view.ViewGroup;

public interface Plugin
{
	public abstract void onCreate(Activity activity, ViewGroup layout);
	public abstract void onPause();
    public abstract void onPreResume();
    /**
     * Returning true stops later plugins from seeing the result.
     */
    public abstract boolean onActivityResult(int requestCode, int responseCode, android.content.Intent intent);
    public abstract void onPostPause();
    public abstract void onPostResume();
}
