/*
 * Wraps the system LocationManager in a process-wide singleton. The first context passed to
 * getInstance creates it, and later contexts are ignored. getBestLastLocation compares the last
 * fixes from the GPS and network providers and returns the newer one. requestUpdates stores a
 * listener and queues two empty messages, 0 and then 1, on a LocationHandler bound to this
 * manager. stopUpdates removes a listener directly from the system service.
 */
package com.meltavex.mobile.rmsdk.lbstools;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;

/**
 * 获得gps数据的API。
 * <pre>
 *     GPSManager gpsManager = GPSManager.getInstance(context);
 *     Location location = gpsManager.getBestLastLocation();
 * </pre>
 */
public class GPSManager {

    private static final String TAG = "GPSManager";
    private static GPSManager instance;
    /**
     * Created alongside the manager and bound to it; requestUpdates posts to it.
     */
    private Handler handler = new LocationHandler(this);
    /**
     * Holds the listener most recently passed to requestUpdates; visible to the package.
     */
    LocationListener listener;
    LocationManager locationManager;

    private GPSManager(Context context) {
        super();
        // May be null. requestUpdates, stopUpdates and both enabled checks test for that.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * 请求location更新。没有LocationManager时直接回调null。
     */
    private void requestUpdates(LocationListener listener) {
        // With no system service, the listener receives null at once and nothing is stored or
        // posted.
        if (locationManager == null) {
            listener.onLocationChanged((Location) null);
            return;
        }
        // The listener is stored before the messages are queued, so it is already set when they
        // are handled.
        this.listener = listener;
        handler.sendEmptyMessage(0);
        handler.sendEmptyMessage(1);
    }

    /**
     * 停止定位位置更新。
     */
    private void stopUpdates(LocationListener listener) {
        // Any exception from removeUpdates is printed and swallowed.
        try {
            if (locationManager != null)
                locationManager.removeUpdates(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * GPS或网络定位是否可用
     */
    private boolean isLocationEnabled() {
        // True when either the GPS or the network provider is enabled, and false when there is no
        // service.
        return locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * GPS是否可用
     */
    private boolean isGpsEnabled() {
        return locationManager == null ? false : locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 获取单例对象
     */
    public static GPSManager getInstance(Context context) {
        // The first call fixes the context used; later calls return the same instance whatever
        // context they pass.
        if (instance == null) {
            instance = new GPSManager(context);
        }

        return instance;
    }

    /**
     * 获取上次成功定位的位置信息，取GPS与网络定位中较新的一个。
     */
    public final Location getBestLastLocation() {
        Location result = null;
        Location gpsLoc = locationManager
                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location networkLoc = locationManager
                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        // Equal times pick the network fix; for example, both at time 1000 returns networkLoc. The
        // result is null when neither provider has a fix.
        if (gpsLoc != null && networkLoc != null) {
            if (gpsLoc.getTime() > networkLoc.getTime())
                result = gpsLoc;
            else
                result = networkLoc;
        } else if (gpsLoc != null)
            result = gpsLoc;
        else if (networkLoc != null)
            result = networkLoc;

        return result;
    }
}
