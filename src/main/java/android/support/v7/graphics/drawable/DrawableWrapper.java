/*
 * Wraps one inner Drawable and passes drawing, sizing, state, tint and the other property calls
 * straight through to it, returning its answers as the wrapper's own. The wrapper also makes
 * itself the inner drawable's callback, so invalidate and schedule requests from the inner
 * drawable are raised again on the wrapper and reach the wrapper's own callback. Bounds and level
 * changes made on the wrapper are pushed down to the inner drawable. Most methods use the inner
 * drawable directly, so one must be set before the wrapper is drawn, measured or configured.
 */
package android.support.v7.graphics.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

/**
 * An extension of {@link Drawable} that manages another drawable and forwards
 * its calls to it.
 */
public class DrawableWrapper extends Drawable implements Drawable.Callback {
    /**
     * The single inner drawable. The forwarding methods read it on each call, so replacing it
     * takes effect at once.
     */
    private Drawable mDrawable;

    public DrawableWrapper(Drawable drawable) {
        setWrappedDrawable(drawable);
    }

    public Drawable getWrappedDrawable() {
        return mDrawable;
    }

    /**
     * Clears the old drawable's callback before the swap, so the old one stops sending
     * invalidations through this wrapper. A null argument leaves the wrapper with no inner
     * drawable.
     */
    public void setWrappedDrawable(Drawable drawable) {
        if (mDrawable != null) {
            mDrawable.setCallback(null);
        }

        mDrawable = drawable;

        if (drawable != null) {
            // Makes this wrapper the target of the inner drawable's invalidate and schedule
            // requests, which invalidateDrawable, scheduleDrawable and unscheduleDrawable pass
            // upward.
            drawable.setCallback(this);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        mDrawable.draw(canvas);
    }

    @Override
    public int getChangingConfigurations() {
        return mDrawable.getChangingConfigurations();
    }

    @Override
    public Drawable getCurrent() {
        // Returns the inner drawable's current drawable, not this wrapper.
        return mDrawable.getCurrent();
    }

    @Override
    public int getIntrinsicHeight() {
        return mDrawable.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return mDrawable.getIntrinsicWidth();
    }

    @Override
    public int getMinimumHeight() {
        return mDrawable.getMinimumHeight();
    }

    @Override
    public int getMinimumWidth() {
        return mDrawable.getMinimumWidth();
    }

    @Override
    public int getOpacity() {
        return mDrawable.getOpacity();
    }

    @Override
    public boolean getPadding(Rect padding) {
        return mDrawable.getPadding(padding);
    }

    @Override
    public int[] getState() {
        return mDrawable.getState();
    }

    @Override
    public Region getTransparentRegion() {
        return mDrawable.getTransparentRegion();
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // Ignores who and raises the request as the wrapper's own invalidation, so the host
        // redraws the wrapper as a whole.
        invalidateSelf();
    }

    /**
     * Forwards to the platform's Drawable method, which every supported platform level has.
     */
    @Override
    public boolean isAutoMirrored() {
        return mDrawable.isAutoMirrored();
    }

    @Override
    public boolean isStateful() {
        return mDrawable.isStateful();
    }

    @Override
    public void jumpToCurrentState() {
        mDrawable.jumpToCurrentState();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Keeps the inner bounds equal to the wrapper's: setBounds(0, 0, 48, 48) on the wrapper
        // gives the inner drawable the same rectangle.
        mDrawable.setBounds(bounds);
    }

    @Override
    protected boolean onLevelChange(int level) {
        // The inner drawable's answer becomes the result of the wrapper's setLevel, so a redraw
        // follows only if the inner drawable changed.
        return mDrawable.setLevel(level);
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        // Scheduling and unscheduling from the inner drawable are issued again under the wrapper,
        // as invalidateDrawable does.
        scheduleSelf(what, when);
    }

    @Override
    public void setAlpha(int alpha) {
        mDrawable.setAlpha(alpha);
    }

    @Override
    public void setAutoMirrored(boolean mirror) {
        mDrawable.setAutoMirrored(mirror);
    }

    @Override
    public void setChangingConfigurations(int configs) {
        mDrawable.setChangingConfigurations(configs);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mDrawable.setColorFilter(cf);
    }

    @Override
    public void setDither(boolean dither) {
        mDrawable.setDither(dither);
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        mDrawable.setFilterBitmap(filter);
    }

    @Override
    public void setHotspot(float x, float y) {
        mDrawable.setHotspot(x, y);
    }

    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        mDrawable.setHotspotBounds(left, top, right, bottom);
    }

    @Override
    public boolean setState(int[] stateSet) {
        return mDrawable.setState(stateSet);
    }

    @Override
    public void setTint(int tintColor) {
        mDrawable.setTint(tintColor);
    }

    @Override
    public void setTintList(ColorStateList tint) {
        mDrawable.setTintList(tint);
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        mDrawable.setTintMode(tintMode);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        return super.setVisible(visible, restart) || mDrawable.setVisible(visible, restart);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
