// Stand-in for the app store's billing service wrapper (iab.GMPUtils), which can't be had here.
// It answers unpaid: setup and connect report billing unavailable (3), a purchase flow reports the
// user cancelled (1), item details report billing unavailable, and inventories hold nothing.
// Only a test's own call makes it answer otherwise: setBillingAvailable (setup succeeds),
// addProduct (item details), own (an owned item or subscription) and setSelling (a purchase flow
// opens the store's screen for the request code and, when that screen answers RESULT_OK, the
// store records and reports the purchase). Its purchase signature is a SHA-256 digest of the
// purchase text, not the real store's key signature.
package com.solsatra.android.ANMP.GloftHOHM.iab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GMPUtils {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final String PURCHASE_SCREEN = "com.android.vending.billing.PURCHASE";

    private static final String[] DESCRIPTIONS = {"0:OK", "1:User Canceled", "2:Service Unavailable",
            "3:Billing Unavailable", "4:Item unavailable", "5:Developer Error", "6:Error",
            "7:Item Already Owned", "8:Item not owned"};

    private static GMPUtils instance;

    public boolean setupDone = false;
    private Activity activity;

    // set only by a test's own calls
    private boolean available = false;
    private boolean selling = false;
    private final Map<String, String> products = new LinkedHashMap<String, String>();
    // owned purchases: {type, purchase json, signature}
    private final List<String[]> owned = new ArrayList<String[]>();
    // the inventory types asked for, in order
    private final List<String> queries = new ArrayList<String>();

    // the purchase flow waiting for the store screen's answer
    private BillingCallback flowCallback;
    private String flowSku;
    private String flowPayload;
    private int flowRequest = -1;
    private int orders;

    public static synchronized GMPUtils getInstance() {
        if (instance == null) {
            instance = new GMPUtils();
        }
        return instance;
    }

    /** A test's call: a fresh, unpaid store. */
    public static synchronized void reset() {
        instance = null;
    }

    public synchronized void setBillingAvailable(boolean available) {
        this.available = available;
    }

    public synchronized void setSelling(boolean selling) {
        this.selling = selling;
    }

    public synchronized void addProduct(String sku, String price) {
        products.put(sku, price);
    }

    /** A test's call: the account owns sku ("inapp" or "subs") bought with developerPayload. */
    public synchronized void own(String sku, String type, String developerPayload) {
        record(sku, type, developerPayload);
    }

    public synchronized boolean isOwned(String sku) {
        for (String[] p : owned) {
            if (sku.equals(productId(p[1]))) {
                return true;
            }
        }
        return false;
    }

    public synchronized List<String> queries() {
        return new ArrayList<String>(queries);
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
        setupDone = available;
        answer(callback, available ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null, null);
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
        boolean open = false;
        synchronized (this) {
            if (setupDone && selling) {
                flowCallback = callback;
                flowSku = sku;
                flowPayload = extra;
                flowRequest = requestCode;
                open = true;
            }
        }
        if (!open) {
            answer(callback, BILLING_RESPONSE_RESULT_USER_CANCELED, null, null);
            return;
        }
        Intent screen = new Intent(PURCHASE_SCREEN);
        screen.putExtra("sku", sku);
        act.startActivityForResult(screen, requestCode);
    }

    /** The store screen's answer: RESULT_OK buys the item of the waiting flow, anything else cancels it. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        BillingCallback callback;
        String json = null;
        synchronized (this) {
            if (flowCallback == null || requestCode != flowRequest) {
                return false;
            }
            callback = flowCallback;
            flowCallback = null;
            flowRequest = -1;
            if (resultCode == Activity.RESULT_OK) {
                json = record(flowSku, "inapp", flowPayload);
            }
        }
        if (json == null) {
            answer(callback, BILLING_RESPONSE_RESULT_USER_CANCELED, null, null);
        } else {
            answer(callback, BILLING_RESPONSE_RESULT_OK, json, sign(json));
        }
        return true;
    }

    public void queryInventory(Activity act, BillingCallback callback) {
        queryInventory(act, callback, "inapp");
    }

    public void queryInventory(Activity act, BillingCallback callback, String type) {
        List<String[]> found = new ArrayList<String[]>();
        synchronized (this) {
            queries.add(type);
            if (!setupDone) {
                return;
            }
            for (String[] p : owned) {
                if (p[0].equals(type)) {
                    found.add(p);
                }
            }
        }
        for (String[] p : found) {
            answer(callback, BILLING_RESPONSE_RESULT_OK, p[1], p[2]);
        }
    }

    public void refreshPurchases(Activity act, BillingCallback callback) {
        queryInventory(act, callback, "inapp");
        queryInventory(act, callback, "subs");
    }

    /** skus: one or more product ids, comma-separated; the details of the known ones as a JSON array. */
    public void querySkuDetails(Activity act, BillingCallback callback, String skus) {
        if (!setupDone) {
            answer(callback, BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null, null);
            return;
        }
        JSONArray details = new JSONArray();
        try {
            for (String sku : String.valueOf(skus).split(",")) {
                String price = products.get(sku.trim());
                if (price != null) {
                    details.put(new JSONObject().put("productId", sku.trim()).put("price", price));
                }
            }
        } catch (JSONException e) {
        }
        Bundle data = new Bundle();
        data.putInt("a4", BILLING_RESPONSE_RESULT_OK);
        data.putString(InAppBilling.lookupString(0, 25), details.toString());
        callback.onResponse(data);
    }

    /** Removes the owned in-app item with the purchase's product id. */
    public void consume(Activity act, Purchase purchase, BillingCallback callback) {
        synchronized (this) {
            for (int i = 0; i < owned.size(); i++) {
                if (owned.get(i)[0].equals("inapp") && productId(owned.get(i)[1]).equals(purchase.getProductId())) {
                    owned.remove(i);
                    break;
                }
            }
        }
        answer(callback, BILLING_RESPONSE_RESULT_OK, null, null);
    }

    private String record(String sku, String type, String developerPayload) {
        orders++;
        String json;
        try {
            json = new JSONObject().put("orderId", "GPA.0000-" + orders)
                    .put("packageName", activity != null ? activity.getPackageName() : "")
                    .put("productId", sku).put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0).put("developerPayload", developerPayload)
                    .put("purchaseToken", "token-" + orders).toString();
        } catch (JSONException e) {
            return null;
        }
        owned.add(new String[] {type, json, sign(json)});
        return json;
    }

    private static String productId(String json) {
        try {
            return new JSONObject(json).optString("productId");
        } catch (JSONException e) {
            return "";
        }
    }

    private static String sign(String json) {
        try {
            return android.util.Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(json.getBytes("UTF-8")), android.util.Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    private void answer(BillingCallback callback, int code, String purchase, String signature) {
        if (callback == null) {
            return;
        }
        Bundle data = new Bundle();
        data.putInt("a4", code);
        data.putString("a5", getResponseDesc(code));
        if (purchase != null) {
            data.putString("a7", purchase);
            data.putString("a8", signature);
        }
        callback.onResponse(data);
    }
}
