/*
 * Runs a background thread with its own message loop and puts a Handler for that loop in the
 * static m_handler, through which other code can post work to run on this thread.
 */
package com.solsatra.GLSocialLib.GameAPI;

import android.os.Handler;
import android.os.Looper;

import com.solsatra.GLSocialLib.ConsoleAndroidGLSocialLib;

public class GameAPIAndroidGLSocialLibThread extends Thread
{
    /**
     * Stays null until run has created it, so code that posts right after the thread starts can
     * find it unset.
     */
    public static Handler m_handler;

    public void run()
    {
        try
        {
            ConsoleAndroidGLSocialLib.Log_Debug("GameAPIAndroidGLSocialLib: FacebookAndroidGLSocialLibThread Looper.prepare()");
            // Prepare must come before the Handler is built, because the Handler binds to the
            // calling thread's Looper.
            Looper.prepare();
            ConsoleAndroidGLSocialLib.Log_Debug("GameAPIAndroidGLSocialLib: FacebookAndroidGLSocialLibThread m_handler = new Handler()");
            m_handler = new Handler();
            ConsoleAndroidGLSocialLib.Log_Debug("GameAPIAndroidGLSocialLib: FacebookAndroidGLSocialLibThread Looper.loop();");
            // Blocks here handling posted messages until the looper quits. Only then is the end
            // message logged.
            Looper.loop();
            ConsoleAndroidGLSocialLib.Log_Debug("GameAPIAndroidGLSocialLib: FacebookAndroidGLSocialLibThread end loop");
        }
        catch (Throwable t)
        {
            ConsoleAndroidGLSocialLib.Log_Major_Error("GameAPIAndroidGLSocialLib: FacebookAndroidGLSocialLibThread halted due to an error" + t.toString());
        }
    }
}
