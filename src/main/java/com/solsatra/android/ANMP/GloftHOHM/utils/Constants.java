/*
 * Groups two string key constants under the nested Keys class; both are null.
 */
package com.solsatra.android.ANMP.GloftHOHM.utils;

public final class Constants {
    public static final class Keys {
        public static final String primaryKey = null;
        public static final String secondaryKey = null;
    }
}
