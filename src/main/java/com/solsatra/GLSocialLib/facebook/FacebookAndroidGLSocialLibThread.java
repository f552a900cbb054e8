/*
 * Runs a background thread with its own Looper and publishes a Handler bound to it in the static
 * m_handler, so other code can post work to run on this thread. m_handler stays null until run has
 * called prepare and created it. Callers must start the thread and then wait for a non-null
 * handler before posting.
 */
package com.solsatra.GLSocialLib.facebook;

import android.os.Handler;
import android.os.Looper;

import com.solsatra.GLSocialLib.ConsoleAndroidGLSocialLib;

public class FacebookAndroidGLSocialLibThread extends Thread
{

	public static Handler m_handler;

	@Override
	public void run()
	{
		try
		{
			ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: FacebookAndroidGLSocialLibThread Looper.prepare()");
			Looper.prepare();
			ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: FacebookAndroidGLSocialLibThread m_handler = new Handler()");
			// Handler() binds to the current thread's Looper, which exists only once prepare has
			// run.
			m_handler = new Handler();
			ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: FacebookAndroidGLSocialLibThread Looper.loop();");
			// loop blocks until this Looper is quit; only then is the end-of-loop message logged.
			Looper.loop();
			ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: FacebookAndroidGLSocialLibThread end loop");
		}
		catch (Throwable e)
		{
			ConsoleAndroidGLSocialLib.Log_Major_Error("FacebookAndroidGLSocialLib: FacebookAndroidGLSocialLibThread halted due to an error" + e.toString());
		}
	}

}
