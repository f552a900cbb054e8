package com.meltavex.mobile.rmsdk.core;

import android.content.Context;

/**
 * The SDK's connection centre, with only what the screens and the logout receiver use: the
 * application's API key, which names the login prefs (renren_sdk_login_info_&lt;apiKey&gt;).
 */
public class RMConnectCenter {

    private static RMConnectCenter instance;

    /**
     * Null until setApiKey runs, so the login prefs name cannot be built before then.
     */
    private String apiKey;

    private RMConnectCenter() {
    }

    /**
     * The context is not used; one instance, created on the first call, serves the whole process.
     */
    public static synchronized RMConnectCenter getInstance(Context context) {
        if (instance == null) {
            instance = new RMConnectCenter();
        }
        return instance;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }
}
