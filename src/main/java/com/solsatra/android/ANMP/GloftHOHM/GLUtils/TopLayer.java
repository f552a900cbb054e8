package com.solsatra.android.ANMP.GloftHOHM.GLUtils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Shows views above the game on the overlay container that LogoViewPlugin stores.
 */
public class TopLayer
{
    private static ViewGroup container = null;

    public static void SetContainer(ViewGroup layout)
    {
        container = layout;
    }

    /** A view without a parent is added to the overlay; one that has a parent is brought to its front. */
    public static void Present(View view)
    {
        if (view.getParent() == null) {
            if (container != null)
                container.addView(view);
        } else {
            view.bringToFront();
        }
    }

    /** Only views on the overlay are removed; others stay where their owner put them. */
    public static void Dismiss(View view)
    {
        if (container != null && view.getParent() == container)
            container.removeView(view);
    }
}
