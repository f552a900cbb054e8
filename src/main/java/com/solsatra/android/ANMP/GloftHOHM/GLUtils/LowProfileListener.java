package com.solsatra.android.ANMP.GloftHOHM.GLUtils;

import android.app.Activity;
import android.view.View;

/**
 * Hides the status and navigation bars; a swipe shows them for a moment (immersive sticky).
 */
public class LowProfileListener
{
    public static void ActivateImmersiveMode(Activity activity)
    {
        // The LAYOUT_ flags keep the content laid out full screen, so it does not jump when the
        // bars reappear after a swipe.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
