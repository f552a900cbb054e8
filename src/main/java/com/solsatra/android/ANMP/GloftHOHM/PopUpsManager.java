package com.solsatra.android.ANMP.GloftHOHM;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

/**
 * Owns the HTML pop-up shown on the overlay: it gives the component its activity and parent
 * layout, opens the links the page routes out, and passes the back key to it.
 */
public class PopUpsManager {
    public enum ViewState {
        /**
         * getValue is the int form sent to the engine; for example, E_VS_VISIBLE is 1.
         */
        E_VS_UNDEFINED(0), E_VS_VISIBLE(1), E_VS_INVISIBLE(2);

        private final int value;

        ViewState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum PopUpsError {
        /**
         * getValue is the int form; for example, E_SUCCESSFUL is 1.
         */
        E_UNDEFINED(0), E_SUCCESSFUL(1), E_FAILED_TO_CREATE_WEBVIEW(2), E_FILE_NOT_VALID(3);

        private final int value;

        PopUpsError(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The manager built last. It is null until InitBridgeLibrary runs, and until then
     * handleBackKey returns false.
     */
    private static PopUpsManager instance;
    private final Activity activity;
    private final ViewGroup parentLayout;
    final PopUpsViewComponent component;

    PopUpsManager(Activity activity, ViewGroup parentLayout) {
        this.activity = activity;
        this.parentLayout = parentLayout;
        // activity and parentLayout are assigned first, so the component sees them set when it
        // gets this manager.
        this.component = new PopUpsViewComponent(this);
        instance = this;
    }

    static PopUpsManager getInstance() {
        return instance;
    }

    /**
     * True when a visible pop-up took the back key.
     */
    public static boolean handleBackKey() {
        return instance != null && instance.component.sendBackEvent();
    }

    public Activity getActivity() {
        return activity;
    }

    public ViewGroup getParentLayout() {
        return parentLayout;
    }

    public void openUrl(String url) {
        try {
            // When no app can open the link, startActivity throws and the link is dropped after
            // the trace is printed.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
