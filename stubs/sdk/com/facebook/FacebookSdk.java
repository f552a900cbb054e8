// Stand-in for the Facebook SDK (not here): the SDK's settings. The Graph API server is read from
// the system property com.facebook.graph.url; with none set, no request leaves the device.
package com.facebook;

public final class FacebookSdk {
    private static boolean autoInitEnabled;
    private static boolean autoLogAppEventsEnabled;
    private static boolean initialized;
    private static String applicationId;

    public static void setAutoInitEnabled(boolean flag) { autoInitEnabled = flag; }
    public static void setAutoLogAppEventsEnabled(boolean flag) { autoLogAppEventsEnabled = flag; }
    public static void fullyInitialize() { initialized = true; }
    public static void setApplicationId(String id) { applicationId = id; }
    public static String getApplicationId() { return applicationId; }

    static String getGraphApiUrl() { return System.getProperty("com.facebook.graph.url"); }
}
