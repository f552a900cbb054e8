/*
 * Creates plugin objects by reflection from two name lists and fans each lifecycle event out to
 * them. onCreate loads the optional list, then the core list; each found class that implements
 * Plugin is registered and then given onCreate. The plugins and pluginNames lists move in step,
 * with one name per plugin, and every later callback walks plugins in registration order.
 */
package com.solsatra.android.ANMP.GloftHOHM.PackageUtils.plugin;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.ArrayList;

public class PluginManager
{
	/**
	 * Parallel to pluginNames: index i in each refers to the same plugin.
	 */
	private ArrayList<Plugin> plugins = null;
	private ArrayList<String> pluginNames = null;

    public PluginManager()
    {
    	if (plugins == null)
    	{ 
    		plugins = new ArrayList<Plugin>();
    		pluginNames = new ArrayList<String>();
    	}
    }

    private void loadPlugins(Activity activity, ViewGroup layout, String[] classNames)
    {
        for (int i=0; i<classNames.length ; i++)
        {
        	String pluginName = classNames[i];            
            Object instance = null;

            // A name already registered from the other list is neither created nor started again.
            if (pluginNames.contains(pluginName))
                continue;

            Class<?> c = null;
            
            try
            {
				// A failed lookup prints a trace and falls back to the system class loader; only
				// if that also fails is the name skipped.
				c = Class.forName(pluginName);
			} catch (ClassNotFoundException e1)
			{
				e1.printStackTrace();
			}
			
            if (c == null)
            {
            	try
				{
					c = ClassLoader.getSystemClassLoader().loadClass(pluginName);
				} catch (ClassNotFoundException e)
				{
					e.printStackTrace();
					continue;
				}
            }
            
            try
            {
            	// Needs an accessible no-argument constructor; any failure skips the name.
            	instance = c.newInstance();
            }
            catch (Exception e)
            {
            	e.printStackTrace();
            	continue;
            }
            
            // A class that builds but does not implement Plugin is dropped without a message.
            if (instance instanceof Plugin)
            {
                Plugin plugin = (Plugin) instance;
                // Registration comes before onCreate.
                registerPlugin(plugin);
                plugin.onCreate(activity, layout);
            }
        }
    }

    private void verifyPluginNames()
    {
    	for (int i=0; i<pluginNames.size() ; i++)
    	{
    		// no checks are performed
    	}
    }

    public void onPause()
    {
        for (int i=0; i<plugins.size() ; i++)
        {
            plugins.get(i).onPause();
        }
    }

   public void onCreate(Activity activity, ViewGroup layout)
   {
       loadPlugins(activity, layout, OptionalPlugins.classNames);
       loadPlugins(activity, layout, CorePlugins.classNames);
       verifyPluginNames();
   }

   public void registerPlugin(Plugin plugin)
   {
	   // Duplicates are judged by runtime class name, so a second instance of an already
	   // registered class is ignored.
	   String className = plugin.getClass().getName();
       if (pluginNames.contains(className)==false)
       {
           plugins.add(plugin);
           pluginNames.add(className);
       }
   }

   public boolean onActivityResult(int requestCode, int responseCode, android.content.Intent intent)
   {
       // The first plugin returning true consumes the result; e.g. with three plugins where the
       // second returns true, the third is never asked.
       for (int i=0; i<plugins.size() ; i++)
       {
           if (plugins.get(i).onActivityResult(requestCode, responseCode, intent))
               return true;
       }
       
       return false;
   }

   public void onPostPause()
   {
       for (int i=0; i<plugins.size() ; i++)
           plugins.get(i).onPostPause();
   }

   public void onPreResume()
   {
       for (int i=0; i<plugins.size() ; i++)
           plugins.get(i).onPreResume();
   }
   
   public void onPostResume()
   {
       for (int i=0; i<plugins.size() ; i++)
           plugins.get(i).onPostResume();
   }
}
