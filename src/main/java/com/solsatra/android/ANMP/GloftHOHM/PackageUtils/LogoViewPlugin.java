/*
 * Shows and hides a single logo view on top of the activity's container, driven by static calls
 * that forward to the instance registered in onCreate. onCreate must run before ShowLogo or
 * CloseLogo, since both go through the static instance. The logoView field is updated on the
 * calling thread while adding and removing the view is posted to the UI thread, so only one logo
 * is tracked at a time. onCreate also hands the activity and container to the ad and top-layer
 * helpers, and activity results are passed on to the ad library.
 */
package com.solsatra.android.ANMP.GloftHOHM.PackageUtils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.solsatra.android.ANMP.GloftHOHM.GLUtils.TopLayer;
import com.solsatra.android.ANMP.GloftHOHM.PackageUtils.plugin.Plugin;
import com.solsatra.android.ANMP.GloftHOHM.R;
import com.solsatra.glads.GLAdsV2;

public class LogoViewPlugin implements Plugin {
    private static LogoViewPlugin instance;
    private LogoView logoView = null;
    private Activity activity = null;
    private ViewGroup container = null;

    public static void CloseLogo() {
        instance.removeLogoView();
    }

    public static void ShowLogo(int logoId, int xPos, int yPos) {
        int defaultLogoId = R.drawable.solsatra_logo;

        // A logoId of zero or below selects the default drawable; for example ShowLogo(0, 10, 20)
        // builds a LogoView with the default logo and passes 10 and 20 through unchanged.
        int logoToShow = (logoId <= 0) ? defaultLogoId : logoId;

        instance.addLogoView(logoToShow, xPos, yPos);
    }

    private void addLogoView(int logoId, int xPos, int yPos) {
        // A second ShowLogo while a logo is still tracked is ignored, even when it names a
        // different drawable.
        if(null != logoView) {
            return;
        }

        // The field is set before the UI post runs, so a ShowLogo that arrives before the view is
        // attached already sees a logo and returns.
        final LogoView view = logoView = new LogoView(activity, logoId, xPos, yPos);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                container.addView(view);
                view.requestFocus();
            }
        });
    }

    private void removeLogoView() {
        if(null == logoView) {
            return;
        }

        // logoView is cleared at once, so a second CloseLogo before the removal runs finds no
        // logo and posts nothing.
        final LogoView view = logoView;
        logoView = null;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
                container.removeViewInLayout(view);
                // Clearing the image resource after removal drops the drawable from the detached
                // view.
                view.setImageResource(0);
            }
        });
    }

    @Override
    public void onCreate(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
        instance = this;

        GLAdsV2.SetActivity(activity);
        GLAdsV2.SetParentView(container);

        TopLayer.SetContainer(container);
    }

    @Override
    public void onPreResume() {

    }

    @Override
    public void onPostResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onPostPause() {

    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        return GLAdsV2.onActivityResult(requestCode, resultCode, data);
    }
}
