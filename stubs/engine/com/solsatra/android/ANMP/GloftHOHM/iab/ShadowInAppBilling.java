// Stand-in for the native game engine's side of in-app billing (InAppBilling.nativeSendData; the
// engine library is not here). A bundle with "O" is a look-up: operation 0 answers the key, class,
// method and field names InAppBilling asks for by index (plain names of this stand-in's own),
// 5/131 and 0/145 name this same native as the receiver of the replies, 12/3 gives the game's
// catalog, 11 maps a store product id to the catalog's entry id, 18-21 the package hash, player,
// device and package ids, and 23/2 the billing server's address (serverUrl, the loopback
// BillingServer in the tests). Any other bundle is a reply: type 22 asks the engine to check the
// server's block list (R = 0 when its signature is the SHA-256 of the list and the package hash,
// as BillingServer makes it, else 1); every other reply is recorded for the test.
package com.solsatra.android.ANMP.GloftHOHM.iab;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(InAppBilling.class)
public class ShadowInAppBilling {
    public static final String PACKAGE = "com.solsatra.android.ANMP.GloftHOHM";
    public static final String SALT = "engine-salt";
    public static final String PLAYER = "player-1";
    public static final String DEVICE = "device-1";
    public static final String BLOCKLIST_PATH = "/blocklist";
    public static final String RESTRICTED = "org.example.memedit,org.example.speedhack";

    private static final Map<Integer, String> NAMES = new HashMap<Integer, String>();
    static {
        String[] table = {
            "12", "type", "13", "result", "14", "stage", "17", "item", "18", "product", "19", "store",
            "20", "time", "21", "payload", "22", "player", "23", "order", "25", "details", "28", "device",
            "33", "secret", "34", "data", "53", "store_sku", "54", "store_data", "63", "error",
            "64", "error_text", "65", "receipt", "66", "receipt_sig", "74", "managed", "75", "subscription",
            "76", "purchases", "77", "status", "94", "play", "110", "list", "111", "list_hash",
            "112", "list_sig", "119", "player-id", "120", "device-id", "121", "package-id",
            "122", "package-hash", "123", "Signature", "127", BLOCKLIST_PATH, "128", SALT, "130", "SHA-256",
            "145", "nativeSendData", "206", "android.content.Context", "208", "getSystemService",
            "209", "getRunningTasks", "210", "getComponent", "211", "getRunningAppProcesses",
            "212", "baseIntent", "213", "processName", "220", "processName", "221", "activityInfo",
            "222", "packageName", "223", RESTRICTED, "224", "getPackageManager",
            "225", "getInstalledApplications", "226", "queryIntentActivities"};
        for (int i = 0; i < table.length; i += 2) {
            NAMES.put(Integer.valueOf(table[i]), table[i + 1]);
        }
    }

    /** The game's catalog and the billing server's address, as the engine holds them. */
    public static volatile String catalog = "";
    public static volatile String serverUrl = "";
    private static final List<Bundle> replies = new ArrayList<Bundle>();

    public static synchronized void reset() {
        catalog = "";
        serverUrl = "";
        replies.clear();
    }

    public static synchronized List<Bundle> replies() {
        return new ArrayList<Bundle>(replies);
    }

    @Implementation
    protected static Bundle nativeSendData(Bundle b) {
        if (!b.containsKey("O")) {
            return receive(b);
        }
        int op = b.getInt("O");
        int index = b.getInt("I");
        String answer = null;
        if (op == 0) {
            answer = NAMES.get(index);
        } else if (op == 5 && index == 131) {
            answer = InAppBilling.class.getName();
        } else if (op == 12 && index == 3) {
            answer = catalog;
        } else if (op == 11) {
            answer = entryOf(new String(b.getByteArray(NAMES.get(17))));
        } else if (op == 18 && index == 1) {
            answer = sha256(PACKAGE);
        } else if (op == 19 && index == 2) {
            answer = PLAYER;
        } else if (op == 20 && index == 3) {
            answer = DEVICE;
        } else if (op == 21 && index == 4) {
            answer = PACKAGE;
        } else if (op == 23 && index == 2) {
            answer = serverUrl;
        }
        if (answer == null) {
            return null;
        }
        Bundle result = new Bundle();
        result.putString("R", answer);
        return result;
    }

    private static synchronized Bundle receive(Bundle b) {
        if (b.getInt(NAMES.get(12)) == 22) {
            String list = new String(b.getByteArray(NAMES.get(110)));
            String hash = new String(b.getByteArray(NAMES.get(111)));
            String sig = new String(b.getByteArray(NAMES.get(112)));
            Bundle result = new Bundle();
            result.putInt("R", sig.equals(sha256(list + hash)) ? 0 : 1);
            return result;
        }
        replies.add(new Bundle(b));
        return new Bundle();
    }

    /** The catalog entry whose billing method sells storeSku, or "". */
    private static String entryOf(String storeSku) {
        try {
            JSONArray items = new JSONObject(catalog).getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONArray methods = items.getJSONObject(i).getJSONArray("billing_methods");
                for (int j = 0; j < methods.length(); j++) {
                    if (storeSku.equals(methods.getJSONObject(j).optString(NAMES.get(53)))) {
                        return items.getJSONObject(i).getString("entry_id");
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
                hex.append(Integer.toString((x & 0xFF) + 256, 16).substring(1));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
