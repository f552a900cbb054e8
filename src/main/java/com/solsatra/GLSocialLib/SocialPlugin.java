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

    /**
     * Both libraries are created here, so onActivityResult and onPostResume must not run before
     * onCreate.
     */
    @Override
    public void onCreate(Activity activity, ViewGroup layout)
    {
        facebookLib = new FacebookAndroidGLSocialLib(activity, activity, layout);
        gameApiLib = new GameAPIAndroidGLSocialLib(activity, layout);
    }

    /**
     * Returns true only for request codes owned by the Facebook or Game API libraries, leaving all
     * other results to other handlers.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Facebook request codes
            case 64206:
            case 64207:
            case 64210:
            case 64209:
                facebookLib.onActivityResult(requestCode, resultCode, data);
                return true;
            // Game API request codes
            case 9001:
                gameApiLib.onActivityResult(requestCode, resultCode, data);
                return true;
            // 1001 and 1002 match the codes AchievementManager and LeadearboardManager pass to
            // startActivityForResult.
            case 1001:
                gameApiLib.onActivityResult(requestCode, resultCode, data);
                return true;
            case 1002:
                gameApiLib.onActivityResult(requestCode, resultCode, data);
                return true;
            case 1004:
                gameApiLib.onActivityResult(requestCode, resultCode, data);
                return true;
            case 1005:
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
