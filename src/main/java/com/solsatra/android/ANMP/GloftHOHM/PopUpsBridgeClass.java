package com.solsatra.android.ANMP.GloftHOHM;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * The pop-up library's bridge to the engine: createView sets it up on the overlay, and the
 * pop-up's state, errors and followed links go to the engine through the natives.
 */
public class PopUpsBridgeClass {
    public static void InitBridgeLibrary(Activity activity, ViewGroup parentLayout) {
        // The constructor stores itself as PopUpsManager's instance, so no reference is kept here.
        // A second call replaces the first manager.
        new PopUpsManager(activity, parentLayout);
    }

    public static native void OnViewState(int state);

    public static native void OnErrorMessage(int error);

    public static native void OnAssetTracking(String url);
}
