package com.solsatra.android.ANMP.GloftHOHM.PackageUtils;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The logo LogoViewPlugin shows: the drawable resId at its natural size, placed at (x, y) in the
 * overlay it is added to.
 */
public class LogoView extends ImageView {
    public LogoView(Activity activity, int resId, int x, int y) {
        super(activity);
        setImageResource(resId);
        // WRAP_CONTENT keeps the drawable's own size. setX and setY are relative to the parent's
        // left and top.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setX(x);
        setY(y);
    }
}
