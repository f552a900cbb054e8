// Stand-in for the app store's billing service wrapper (iab.GMPUtils), which can't be had here.
// It answers unpaid: setup and connect report billing unavailable (3), a purchase flow reports the
// user cancelled (1), item details report billing unavailable, and inventories hold nothing.
package com.solsatra.android.ANMP.GloftHOHM.iab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class GMPUtils {
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static final String[] DESCRIPTIONS = {"0:OK", "1:User Canceled", "2:Service Unavailable",
            "3:Billing Unavailable", "4:Item unavailable", "5:Developer Error", "6:Error",
            "7:Item Already Owned", "8:Item not owned"};

    private static GMPUtils instance;

    public boolean setupDone = false;
    private Activity activity;

    public static GMPUtils getInstance() {
        if (instance == null) {
            instance = new GMPUtils();
        }
        return instance;
    }

    public String getResponseDesc(int code) {
        if (code >= 0 && code < DESCRIPTIONS.length) {
            return DESCRIPTIONS[code];
        }
        return code + ":Unknown";
    }

    public void initialize(Activity act) {
        activity = act;
    }

    public void startSetup(BillingCallback callback) {
        setupDone = false;
        answer(callback, BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    public boolean isConnected() {
        return setupDone;
    }

    public void connect(BillingCallback callback) {
        startSetup(callback);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, BillingCallback callback, String extra) {
        answer(callback, BILLING_RESPONSE_RESULT_USER_CANCELED);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void queryInventory(Activity act, BillingCallback callback) {
    }

    public void queryInventory(Activity act, BillingCallback callback, String type) {
    }

    public void refreshPurchases(Activity act, BillingCallback callback) {
    }

    public void querySkuDetails(Activity act, BillingCallback callback, String sku) {
        answer(callback, BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
    }

    public void consume(Activity act, Purchase purchase, BillingCallback callback) {
    }

    private void answer(BillingCallback callback, int code) {
        if (callback == null) {
            return;
        }
        Bundle data = new Bundle();
        data.putInt("a4", code);
        data.putString("a5", getResponseDesc(code));
        callback.onResponse(data);
    }
}
