package com.solsatra.GLSocialLib;

import android.util.Log;

/**
 * The social libraries' log: every level goes to the Android log under one tag.
 */
public class ConsoleAndroidGLSocialLib
{
    private static final String TAG = "GLSocialLib";

    public static void Log_Verbose(String msg) { Log.v(TAG, msg); }
    public static void Log_Debug(String msg) { Log.d(TAG, msg); }
    public static void Log_Info(String msg) { Log.i(TAG, msg); }
    /**
     * Minor errors go to the log as warnings.
     */
    public static void Log_Minor_Error(String msg) { Log.w(TAG, msg); }
    public static void Log_Major_Error(String msg) { Log.e(TAG, msg); }
    /**
     * Depending on system settings, Log.wtf may end the process.
     */
    public static void Log_Fatal_Error(String msg) { Log.wtf(TAG, msg); }
}
