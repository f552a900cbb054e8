/*
 * Connects the Facebook and game API libraries to the host activity's plugin lifecycle. onCreate
 * builds both libraries, onActivityResult passes each result to the library that owns its request
 * code, and onPostResume tells the game API library that the activity has resumed. onCreate must
 * run first, because the other calls use the libraries it creates.
 */
package com.solsatra.GLSocialLib;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.solsatra.GLSocialLib.GameAPI.GameAPIAndroidGLSocialLib;
import com.solsatra.GLSocialLib.facebook.FacebookAndroidGLSocialLib;
import com.solsatra.android.ANMP.GloftHOHM.PackageUtils.plugin.Plugin;

public class SocialPlugin implements Plugin {

    private FacebookAndroidGLSocialLib facebookLib = null;
    private GameAPIAndroidGLSocialLib gameApiLib = null;

    @Override
    public void onCreate(Activity activity, ViewGroup layout)
    {
        facebookLib = new FacebookAndroidGLSocialLib(activity, activity, layout);
        gameApiLib = new GameAPIAndroidGLSocialLib(activity, layout);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Case labels must be distinct compile-time constants, so the two libraries' request codes
        // cannot overlap. true marks the result as handled, and false means neither library owns
        // the code.
        switch (requestCode) {
            // Facebook request codes
            case FacebookAndroidGLSocialLib.LOGIN_REQUEST_CODE:
            case FacebookAndroidGLSocialLib.SHARE_REQUEST_CODE:
            case FacebookAndroidGLSocialLib.REQUEST_REQUEST_CODE:
            case FacebookAndroidGLSocialLib.LIKE_REQUEST_CODE:
                facebookLib.onActivityResult(requestCode, resultCode, data);
                return true;
            // Game API request codes
            case GameAPIAndroidGLSocialLib.FAILED_SIGN_IN:
                // All five game API codes go to the same handler, which gets the request code to
                // tell them apart.
                gameApiLib.onActivityResult(requestCode, resultCode, data);
                return true;
            case GameAPIAndroidGLSocialLib.REQUEST_ACHIEVEMENTS:
                gameApiLib.onActivityResult(requestCode, resultCode, data);
                return true;
            case GameAPIAndroidGLSocialLib.REQUEST_LEADEARBOARD:
                gameApiLib.onActivityResult(requestCode, resultCode, data);
                return true;
            case GameAPIAndroidGLSocialLib.POST_ON_PAGE:
                gameApiLib.onActivityResult(requestCode, resultCode, data);
                return true;
            case GameAPIAndroidGLSocialLib.PLUS_ONE_REQUEST_CODE:
                gameApiLib.onActivityResult(requestCode, resultCode, data);
                return true;
        }
        return false;
    }

    @Override
    public void onPreResume() {
    }

    @Override
    public void onPostResume() {
        // Resume is the only lifecycle event forwarded. The other pause and resume hooks do
        // nothing.
        gameApiLib.onResume();
    }

    @Override
    public void onPostPause() {
    }

    @Override
    public void onPause()
    {

    }
}
