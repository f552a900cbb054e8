package com.meltavex.mobile.rmsdk.core.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device facts the sign-in screens send or show: the client info given to the sign-in page and
 * the phone's device id.
 */
public class EnvironmentUtil {

    /** What getDeviceId answers when the phone gives no id (no SIM/radio, or not allowed). */
    public static final String NO_DEVICE_ID = "000000000000000";

    private Context context;

    private EnvironmentUtil(Context context) {
        // Holds the application context rather than the caller's, so keeping this object does not
        // keep an Activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Builds a new object on every call; nothing is cached between calls.
     */
    public static EnvironmentUtil getInstance(Context context) {
        return new EnvironmentUtil(context);
    }

    /**
     * The phone's device id (IMEI/MEID), or fifteen zeros when there is none or it may not be read.
     */
    public String getDeviceId() {
        String id = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            try {
                id = tm.getDeviceId();
            } catch (SecurityException e) {
                // Reading the id needs the phone-state permission; without it the fifteen-zero
                // fallback is returned.
                id = null;
            }
        }
        // An empty id is treated the same as a missing one.
        return id == null || id.length() == 0 ? NO_DEVICE_ID : id;
    }

    /**
     * JSON text describing this client: model, OS version, screen size and device id.
     */
    public String getClientInfo() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        JSONObject info = new JSONObject();
        try {
            info.put("model", Build.MODEL);
            // No separator is added: a release of "4.4" gives "Android4.4".
            info.put("os", "Android" + Build.VERSION.RELEASE);
            // Width first, then height, e.g. "720*1280".
            info.put("screen", dm.widthPixels + "*" + dm.heightPixels);
            info.put("uniqid", getDeviceId());
        } catch (JSONException e) {
            // On a JSONException, the fields put so far are still returned.
            e.printStackTrace();
        }
        return info.toString();
    }
}
