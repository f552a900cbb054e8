// Stand-in for Google Play services' advertising id client (not here). With no Play services on
// the device it throws GooglePlayServicesNotAvailableException, as the real client does.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public class AdvertisingIdClient {
    /** Set only by a test's own call, to play a device that has Play services. */
    public static Info installed;

    /**
     * The real client throws when called on the main thread; this stub never checks.
     */
    public static Info getAdvertisingIdInfo(Context context) throws GooglePlayServicesNotAvailableException {
        if (installed == null) {
            throw new GooglePlayServicesNotAvailableException(1);
        }
        return installed;
    }

    public static class Info {
        private final String id;
        private final boolean limitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
