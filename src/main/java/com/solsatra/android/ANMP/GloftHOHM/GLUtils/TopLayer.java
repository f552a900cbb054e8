package com.solsatra.android.ANMP.GloftHOHM.GLUtils;

import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

/**
 * Shows views above the game on the overlay container that LogoViewPlugin stores.
 */
public class TopLayer
{
    private static ViewGroup container = null;
    /**
     * Views that Present put on the overlay, so Dismiss never takes down a view that another owner
     * added.
     */
    private static final Set<View> added = new HashSet<View>();

    public static void SetContainer(ViewGroup layout)
    {
        container = layout;
    }

    /** A view without a parent is added to the overlay; one that has a parent is brought to its front. */
    public static void Present(View view)
    {
        // Until SetContainer runs, a view without a parent is neither shown nor tracked.
        if (view.getParent() == null) {
            if (container != null) {
                container.addView(view);
                added.add(view);
            }
        } else {
            view.bringToFront();
        }
    }

    /** Only views that Present added are removed; others stay where their owner put them. */
    public static void Dismiss(View view)
    {
        if (added.remove(view) && view.getParent() == container)
            container.removeView(view);
    }
}
