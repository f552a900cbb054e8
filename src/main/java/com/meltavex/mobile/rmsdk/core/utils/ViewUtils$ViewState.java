package com.meltavex.mobile.rmsdk.core.utils;

import android.content.Context;
import android.view.View;

/**
 * Extends View only to reach its protected state sets; never instantiated.
 */
final class ViewUtils$ViewState extends View {
    /**
     * A negative entry means the named state must be absent.
     */
    public static final int[] STATE_DISABLED = {-16842910};
    public static final int[] STATE_EMPTY = View.EMPTY_STATE_SET;
    public static final int[] STATE_ENABLED_FOCUSED = View.ENABLED_FOCUSED_STATE_SET;
    public static final int[] STATE_FOCUSED = View.FOCUSED_STATE_SET;
    public static final int[] STATE_PRESSED_ENABLED = View.PRESSED_ENABLED_STATE_SET;
    
    private ViewUtils$ViewState(Context paramContext) {
        super(paramContext);
    }
}
