/*
 * Keeps the newest fix and a status code in static fields that the static getters read, so the
 * engine can poll them without holding the plugin instance. Two flags share the work: wanted
 * records what MainActivity last asked for, and listening records whether the single listener is
 * really registered with the LocationManager. Because the manager is only known after onCreate, a
 * register call made earlier just sets wanted, and onCreate replays it. Unregistering clears
 * wanted first, so a later onCreate will not start updates.
 */
package com.solsatra.android.ANMP.GloftHOHM.PackageUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.solsatra.android.ANMP.GloftHOHM.PackageUtils.plugin.Plugin;

/**
 * Follows the device location for the game: MainActivity registers the listener on resume and
 * removes it on pause. Registering before the plugin is created only marks the wish; onCreate
 * then starts the updates.
 */
public class LocationPlugin implements Plugin {
    /**
     * Status moves to STATUS_ACTIVE on any fix. It moves to STATUS_DISABLED when a provider is
     * turned off or a SecurityException is thrown while registering.
     */
    public static final int STATUS_UNKNOWN = 0;
    public static final int STATUS_DISABLED = 1;
    public static final int STATUS_ACTIVE = 2;

    private static LocationManager locationManager;
    private static boolean wanted = false;
    private static boolean listening = false;
    private static Location lastLocation;
    private static int status = STATUS_UNKNOWN;

    /**
     * One shared listener instance lets a single removeUpdates call drop its registration on every
     * provider.
     */
    private static final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastLocation = location;
            status = STATUS_ACTIVE;
        }

        @Override
        public void onStatusChanged(String provider, int st, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Enabling a provider again does not reset this; status returns to STATUS_ACTIVE only
            // with the next fix.
            status = STATUS_DISABLED;
        }
    };

    @Override
    public void onCreate(Activity activity, ViewGroup layout) {
        locationManager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (wanted) {
            registerLocationListener();
        }
    }

    public static void registerLocationListener() {
        wanted = true;
        // wanted is already set, so an early call before onCreate still takes effect later. The
        // listening check stops a second set of requests being made.
        if (locationManager == null || listening) {
            return;
        }
        try {
            for (String provider : locationManager.getProviders(true)) {
                // Updates come at most every 60000 ms and only after 100 m of movement. They are
                // delivered on the main looper, so the listener's fields are written on that
                // thread.
                locationManager.requestLocationUpdates(provider, 60000L, 100.0f, listener, Looper.getMainLooper());
                Location known = locationManager.getLastKnownLocation(provider);
                // The first non-null cached fix among the enabled providers is kept. A fix the
                // listener already stored is never replaced here.
                if (known != null && lastLocation == null) {
                    lastLocation = known;
                }
            }
            listening = true;
            // For example, with no cached fix on any provider, status stays STATUS_UNKNOWN until
            // onLocationChanged runs.
            status = lastLocation != null ? STATUS_ACTIVE : STATUS_UNKNOWN;
        } catch (SecurityException e) {
            // listening stays false here, so a later register call tries again.
            status = STATUS_DISABLED;
        }
    }

    public static void unregisterLocationListener() {
        // This is cleared even when nothing is registered, so an onCreate still to come will not
        // start updates.
        wanted = false;
        if (locationManager == null || !listening) {
            return;
        }
        locationManager.removeUpdates(listener);
        listening = false;
    }

    public static float getUserLocationAccuracy() {
        // With no fix yet, the getters return 0. Because 0 can also be a real value, callers need
        // getUserLocationStatus to tell the cases apart.
        return lastLocation != null ? lastLocation.getAccuracy() : 0.0f;
    }

    public static double getUserLocationLatitude() {
        return lastLocation != null ? lastLocation.getLatitude() : 0.0;
    }

    public static double getUserLocationLongitude() {
        return lastLocation != null ? lastLocation.getLongitude() : 0.0;
    }

    public static int getUserLocationStatus() {
        return status;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onPreResume() {
    }

    @Override
    public boolean onActivityResult(int requestCode, int responseCode, Intent intent) {
        return false;
    }

    @Override
    public void onPostPause() {
    }

    @Override
    public void onPostResume() {
    }
}
