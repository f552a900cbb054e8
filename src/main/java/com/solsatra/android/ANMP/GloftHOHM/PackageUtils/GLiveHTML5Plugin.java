/*
 * Opens GLLiveActivity for the result with request code 500 and passes the game's account details
 * as extras. The same code lets onActivityResult recognise the return and notify native code.
 * Other static methods pass user name, password, logout and an integer quit flag straight through
 * to static members of GLLiveActivity. Launching needs the activity stored by onCreate.
 */
package com.solsatra.android.ANMP.GloftHOHM.PackageUtils;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.solsatra.android.ANMP.GloftHOHM.GLiveHTML.GLLiveActivity;
import com.solsatra.android.ANMP.GloftHOHM.PackageUtils.plugin.Plugin;

public class GLiveHTML5Plugin implements Plugin
{
    private static Activity activity;

    @Override
    public void onCreate(Activity activity, ViewGroup viewGroup)
    {
        GLiveHTML5Plugin.activity = activity;
    }

    @Override
    public void onPreResume()
    {
    }
    
    @Override
    public void onPostResume() {
    }
    
    @Override
    public void onPostPause() {
    }
    
    @Override
    public void onPause() {
    }
    
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Code 500 matches the one used in launchGLive. Any result code counts as the screen
        // closing, and the result is consumed so no other plugin sees it.
        if (requestCode == 500)
        {
            JNIBridge.NativeOnIGPClosed();
            return true;
        }
        return false;
    }

    public static String getGLiveUsername()
    {
        return GLLiveActivity.getUsername();
    }

    public static String getGLivePassword()
    {
        return GLLiveActivity.getPassword();
    }

    public static void launchGLive(String gginame, String trophies,
            String username, String password, boolean createAccount,
            boolean resetPassword)
    {
        // A launch requested before onCreate has stored an activity is silently ignored.
        if (activity == null)
            return;
        Intent intent = new Intent(activity, GLLiveActivity.class);
        intent.putExtra("gginame", gginame);
        intent.putExtra("trophies", trophies);
        intent.putExtra("username", username);
        intent.putExtra("password", password);
        String gotoPage;
        // createAccount takes precedence. For example, true and true sends "createaccount". If
        // both are false, no goto_page extra is added.
        if (createAccount) {
            gotoPage = "createaccount";
            intent.putExtra("goto_page", gotoPage);
        } else if (resetPassword) {
            gotoPage = "resetpassword";
            intent.putExtra("goto_page", gotoPage);
        }
        activity.startActivityForResult(intent, 500);
    }

    public static void setGLiveUserInfo(String username, String password)
    {
        GLLiveActivity.saveUsername(username);
        GLLiveActivity.savePassword(password);
    }

    public static void setMPLogout()
    {
        GLLiveActivity.setMPLogout();
    }
    
    public static int GLiveCheckQuit()
    {
        return GLLiveActivity.GetExitGlive();
    }

    public static void GLiveSetQuit(int quitValue)
    {
        GLLiveActivity.SetExitGlive(quitValue);
    }
}
